/*
 * Draws a success animation: a green circle traced stroke by stroke, then a check mark inside it.
 * startAnim sets isStart and invalidates. From then on, each onDraw advances the shared progress
 * and line counters by one frame and calls postInvalidate, so the view keeps redrawing itself. The
 * counters are never reset, so a second startAnim continues from where the animation stands.
 */
package com.valtalio.terminal.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DrawHookView extends View {

    public DrawHookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setColor(Color.parseColor("#36c845"));
        paint.setStrokeWidth(5.0F);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawHookView(Context context) {
        this(context, null, 0);
    }

    private float progress = 0;
    private int line1_x = 0, line1_y = 0;
    private int line2_x = 0, line2_y = 0;
    Paint paint;
    RectF rectF = new RectF();
    volatile boolean isStart;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Edit-mode previews draw nothing.
        if (isInEditMode()) {
            return;
        }
        if (!isStart) {
            return;
        }
        // Adding 1.6 per frame reaches 100 on the 63rd frame. The sweep is negative, so the arc
        // grows anticlockwise from 235 degrees.
        progress = progress + 1.6f;
        int center = getWidth() / 2;
        int line0_x = center - getWidth() / 5;
        // Example: width 100 gives center 50, radius 45, a box from 4 to 96, and line0_x 30.
        int radius = getWidth() / 2 - 5;
        rectF.left = center - radius - 1;
        rectF.top = rectF.left;
        rectF.right = center + radius + 1;
        rectF.bottom = rectF.right;
        canvas.drawArc(rectF, 235, -360 * progress / 100, false, paint);
        if (progress >= 100) {
            // The first stroke grows 2 px down-right per frame until it reaches radius / 3. With
            // radius 45 that is 15, so it stops at 16 after eight frames.
            if (line1_x < radius / 3) {
                line1_x += 2;
                line1_y += 2;
            }

            canvas.drawLine(line0_x, center, line1_x + line0_x, line1_y + center, paint);
            // When the first stroke ends, the second stroke starts at its tip.
            if (line1_x >= radius / 3 && line2_x == 0) {
                line2_x = line1_x;
                line2_y = line1_y;
                line1_x += 1;
                line1_y += 1;
            }
            // The second stroke then rises up-right one pixel per frame until line2_x passes
            // radius, for example from 16 to 46 when radius is 45.
            if (line1_x >= radius / 3 && line2_x <= radius) {
                line2_x++;
                line2_y--;
            }
            canvas.drawLine(line1_x + line0_x - 1, line1_y + center, line0_x + line2_x, center + line2_y, paint);
        }
        postInvalidate();
    }

    public void startAnim() {
        isStart = true;
        invalidate();
    }
}
