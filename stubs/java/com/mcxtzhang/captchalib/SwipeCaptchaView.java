// Stands in for SwipeCaptchaView of the captchalib library (package com.mcxtzhang.captchalib).
// It is a small working replacement, written because that library is not served by any registry
// here.
package com.mcxtzhang.captchalib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * Slide-puzzle captcha: a square gap is cut at a random spot of the image, and the matching piece
 * is drawn at the current swipe offset on the same row. It matches when the piece lies over the
 * gap, give or take {@link #TOLERANCE} px.
 */
public class SwipeCaptchaView extends ImageView {

    private static final int TOLERANCE = 10;

    private final Random random = new Random();
    private final Paint gapPaint = new Paint();
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Left edge of the gap in px, or -1 before createCaptcha. */
    private int gapX = -1;
    private int gapY;
    private int pieceSize;
    private int swipeValue;
    private OnCaptchaMatchCallback onCaptchaMatchCallback;

    public SwipeCaptchaView(Context context) {
        this(context, null);
    }

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gapPaint.setColor(0x99000000);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2);
    }

    /** Picks a new gap and puts the piece back at offset 0. Needs the image to be set first. */
    public void createCaptcha() {
        int w = contentWidth();
        int h = contentHeight();
        swipeValue = 0;
        if (w <= 0 || h <= 0) {
            gapX = -1;
        } else {
            pieceSize = Math.max(1, Math.min(h / 5, w / 3));
            // at least one piece away from the start, and wholly inside the image
            gapX = pieceSize + random.nextInt(Math.max(1, w - 2 * pieceSize));
            gapY = random.nextInt(Math.max(1, h - pieceSize));
        }
        invalidate();
    }

    /** Moves the piece to the given x offset, kept within 0..{@link #getMaxSwipeValue()}. */
    public void setCurrentSwipeValue(int value) {
        swipeValue = Math.max(0, Math.min(value, getMaxSwipeValue()));
        invalidate();
    }

    /** The widest offset the piece can travel: the width less the piece size. */
    public int getMaxSwipeValue() {
        return Math.max(0, contentWidth() - pieceSize);
    }

    /** Reports to the callback whether the piece now lies over the gap. */
    public void matchCaptcha() {
        if (onCaptchaMatchCallback == null) return;
        if (gapX >= 0 && Math.abs(swipeValue - gapX) <= TOLERANCE) {
            onCaptchaMatchCallback.matchSuccess(this);
        } else {
            onCaptchaMatchCallback.matchFailed(this);
        }
    }

    public void setOnCaptchaMatchCallback(OnCaptchaMatchCallback callback) {
        this.onCaptchaMatchCallback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the gap was placed for another size
        if (gapX >= 0) createCaptcha();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gapX < 0) return;
        canvas.drawRect(gapX, gapY, gapX + pieceSize, gapY + pieceSize, gapPaint);
        // the piece: the image's gap square, shifted to the swipe offset
        int save = canvas.save();
        canvas.clipRect(swipeValue, gapY, swipeValue + pieceSize, gapY + pieceSize);
        canvas.translate(swipeValue - gapX, 0);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        canvas.drawRect(swipeValue, gapY, swipeValue + pieceSize, gapY + pieceSize, outlinePaint);
    }

    private int contentWidth() {
        if (getWidth() > 0) return getWidth();
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap().getWidth();
        }
        return d == null ? 0 : d.getIntrinsicWidth();
    }

    private int contentHeight() {
        if (getHeight() > 0) return getHeight();
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap().getHeight();
        }
        return d == null ? 0 : d.getIntrinsicHeight();
    }

    public interface OnCaptchaMatchCallback {
        void matchSuccess(SwipeCaptchaView swipeCaptchaView);

        void matchFailed(SwipeCaptchaView swipeCaptchaView);
    }
}
