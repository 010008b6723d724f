package com.valtalio.terminal.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that clips its image to a shape (a circle, or a rectangle with its own radius per
 * corner) and draws a border along that shape. Subclasses set the fields, usually from XML.
 */
public class BaseImageView extends AppCompatImageView {

    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    /** {@link #SHAPE_RECT} or {@link #SHAPE_CIRCLE}. */
    protected int mShape = SHAPE_RECT;
    protected int borderColor;
    /** Border stroke in px; 0 draws no border. */
    protected int borderWidth;
    protected int roundRadius;
    protected int leftTopRadius;
    protected int rightTopRadius;
    protected int rightBottomRadius;
    protected int leftBottomRadius;
    protected int shadeWidth;
    protected int shadeLeftWidth;
    protected int shadeRightWidth;
    protected int shadeBottomWidth;
    /** When false, translucent dark bands of the shade widths are drawn inside the left, right and bottom edges. */
    protected boolean onlyDrawBorder = true;

    private final Path clipPath = new Path();
    private final Path borderPath = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        buildPath(clipPath, 0, w, h);

        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (!onlyDrawBorder) {
            shadePaint.setColor(0x40000000);
            canvas.drawRect(0, 0, shadeLeftWidth, h, shadePaint);
            canvas.drawRect(w - shadeRightWidth, 0, w, h, shadePaint);
            canvas.drawRect(shadeLeftWidth, h - shadeBottomWidth, w - shadeRightWidth, h, shadePaint);
        }
        canvas.restoreToCount(save);

        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            buildPath(borderPath, borderWidth / 2f, w, h);
            canvas.drawPath(borderPath, borderPaint);
        }
    }

    /** The view's shape inset by the given amount on every side. */
    private void buildPath(Path path, float inset, int w, int h) {
        path.reset();
        if (mShape == SHAPE_CIRCLE) {
            path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - inset, Path.Direction.CW);
        } else {
            rect.set(inset, inset, w - inset, h - inset);
            float[] radii = {
                    leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius,
                    rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};
            path.addRoundRect(rect, radii, Path.Direction.CW);
        }
    }
}
