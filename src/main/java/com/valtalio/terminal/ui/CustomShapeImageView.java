package com.valtalio.terminal.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.valtalio.terminal.R;

public class CustomShapeImageView extends BaseImageView {
    /**
     * sharedConstructor is not called here, so none of the styled attributes are read.
     */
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
        // Attributes are read by raw index, so each number must match its position in the
        // CustomShapeImageView styleable array.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView);

        mShape = a.getInt(12, 1);
        borderColor = a.getColor(0, 0);
        borderWidth = a.getDimensionPixelSize(2, 0);
        roundRadius = a.getDimensionPixelSize(10, 0); // 默认是为正常矩形

        // -1 means the attribute is unset, and the corner falls back to roundRadius. Any explicit
        // value, including 0, overrides it.
        leftTopRadius = a.getDimensionPixelSize(5, -1);
        if (leftTopRadius == -1) leftTopRadius = roundRadius;
        rightTopRadius = a.getDimensionPixelSize(9, -1);
        if (rightTopRadius == -1) rightTopRadius = roundRadius;
        rightBottomRadius = a.getDimensionPixelSize(7, -1);
        if (rightBottomRadius == -1) rightBottomRadius = roundRadius;
        leftBottomRadius = a.getDimensionPixelSize(3, -1);
        if (leftBottomRadius == -1) leftBottomRadius = roundRadius;

        // Side widths fall back to shadeWidth the same way. No top width is read.
        shadeWidth = a.getDimensionPixelSize(11, 0);
        shadeLeftWidth = a.getDimensionPixelSize(4, -1);
        if (shadeLeftWidth == -1) shadeLeftWidth = shadeWidth;
        shadeRightWidth = a.getDimensionPixelSize(8, -1);
        if (shadeRightWidth == -1) shadeRightWidth = shadeWidth;
        shadeBottomWidth = a.getDimensionPixelSize(1, -1);
        if (shadeBottomWidth == -1) shadeBottomWidth = shadeWidth;

        onlyDrawBorder = a.getBoolean(6, true);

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
        invalidate();
    }
}
