/*
 * Reads shape, border, corner-radius and shade settings from XML attributes into fields inherited
 * from BaseImageView. Both attribute-taking constructors call sharedConstructor after super. The
 * context-only constructor reads nothing and keeps the inherited values. setRoundRadius later
 * changes all four corners at once and redraws.
 */
package com.valtalio.terminal.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.valtalio.terminal.R;

public class CustomShapeImageView extends BaseImageView {
    public CustomShapeImageView(Context context) {
        super(context);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor(context, attrs);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sharedConstructor(context, attrs);
    }

    private void sharedConstructor(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView);

        mShape = a.getInt(R.styleable.CustomShapeImageView_shape, SHAPE_RECT);
        borderColor = a.getColor(R.styleable.CustomShapeImageView_borderColor, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_borderWidth, 0);
        roundRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_roundRadius, 0); // 默认是为正常矩形

        // -1 marks a corner that has no attribute, and that corner then takes roundRadius. For
        // example, roundRadius 8px with only rightTopRadius set to 0 gives corners of 8, 0, 8 and
        // 8.
        leftTopRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_leftTopRadius, -1);
        if (leftTopRadius == -1) leftTopRadius = roundRadius;
        rightTopRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_rightTopRadius, -1);
        if (rightTopRadius == -1) rightTopRadius = roundRadius;
        rightBottomRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_rightBottomRadius, -1);
        if (rightBottomRadius == -1) rightBottomRadius = roundRadius;
        leftBottomRadius = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_leftBottomRadius, -1);
        if (leftBottomRadius == -1) leftBottomRadius = roundRadius;

        shadeWidth = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_shadeWidth, 0);
        shadeLeftWidth = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_shadeLeftWidth, -1);
        // The left, right and bottom shade widths fall back to shadeWidth in the same way.
        if (shadeLeftWidth == -1) shadeLeftWidth = shadeWidth;
        shadeRightWidth = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_shadeRightWidth, -1);
        if (shadeRightWidth == -1) shadeRightWidth = shadeWidth;
        shadeBottomWidth = a.getDimensionPixelSize(R.styleable.CustomShapeImageView_shadeBottomWidth, -1);
        if (shadeBottomWidth == -1) shadeBottomWidth = shadeWidth;

        onlyDrawBorder = a.getBoolean(R.styleable.CustomShapeImageView_onlyDrawBorder, true);

        // The TypedArray must be recycled once all values are read, and none is read after this
        // point.
        a.recycle();
    }

    /**
     * 动态控制矩形的情况下，要同时控制四个角的
     */
    public void setRoundRadius(int roundRadius) {
        // roundRadius itself is left unchanged.
        this.leftTopRadius = roundRadius;
        this.rightTopRadius = roundRadius;
        this.rightBottomRadius = roundRadius;
        this.leftBottomRadius = roundRadius;
        // invalidate schedules a redraw, so the new corners appear on the next draw.
        invalidate();
    }
}
