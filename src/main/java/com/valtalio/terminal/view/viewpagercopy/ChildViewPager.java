package com.valtalio.terminal.view.viewpagercopy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A pager that also reports presses (so a banner can pause while held) and taps that did not turn
 * into a swipe.
 */
public class ChildViewPager extends ViewPagerCopy {

    OnSingleDownListener onSingleDownListener;
    OnSingleTouchListener onSingleTouchListener;

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean moved;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                if (onSingleDownListener != null) onSingleDownListener.onSingleDown(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                if (onSingleDownListener != null) onSingleDownListener.onSingleDown(false);
                if (!moved && onSingleTouchListener != null) onSingleTouchListener.onSingleTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (onSingleDownListener != null) onSingleDownListener.onSingleDown(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Told true when a finger goes down, false when it is lifted or the gesture is cancelled. */
    public void setOnSingleDownListener(OnSingleDownListener listener) {
        this.onSingleDownListener = listener;
    }

    /** Told of a tap: a press released without moving past the touch slop. */
    public void setOnSingleTouchListener(OnSingleTouchListener listener) {
        this.onSingleTouchListener = listener;
    }

    public interface OnSingleDownListener {
        void onSingleDown(boolean pauseScroll);
    }

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }
}
