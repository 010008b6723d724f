/*
 * Shrinks a touched view slightly while a finger is down and grows it back on release, and stops
 * the view's own touch handling once the finger drifts away. onTouch records the view and the down
 * point, then posts START_SCALE or CANCEL_SCALE to a main-looper handler. The handler steps the
 * shared mScale by a fixed amount and reposts itself every 5 ms until it reaches minScale or 1.0.
 * Each press or release first removes the pending opposite message, so only one direction runs at
 * a time.
 */
package com.valtalio.terminal.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class ClickEffectTouchEvent implements View.OnTouchListener {
    /**
     * Intended length of a full shrink or grow in ms. 1000 / 5 / 30 uses long division and gives 6
     * steps, so each step is (1 - minScale) / 6, about 0.0042 for the default 0.975.
     */
    private static final long SCALE_TIME = 30;
    private static final int START_SCALE = 1;
    private static final int CANCEL_SCALE = 2;
    private static final long SCALE_POLL_TIME = 5;

    /**
     * Created only when scaling is enabled; with isScale false it stays null, and every use in
     * onTouch is guarded by isScale.
     */
    private MyHandler mHandler;

    private boolean isIntercept = false;
    private float startX;
    private float startY;
    /**
     * Last view passed to onTouch, which is the view the handler scales, so a listener shared by
     * several views scales whichever one was touched last.
     */
    private View view;

    private boolean isScale = true;
    private float minScale = 0.975f;
    private float mScale = 1.0f;

    public ClickEffectTouchEvent() {
        this(true);
    }

    public ClickEffectTouchEvent(boolean isScale) {
        this.isScale = isScale;
        if (isScale) mHandler = new MyHandler(this, Looper.getMainLooper());
    }

    public ClickEffectTouchEvent minScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.view = view;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts unintercepted, so the view's own onTouchEvent receives the
                // down event.
                isIntercept = false;
                startX = event.getX();
                startY = event.getY();
                if (isScale) {
                    // Removing a pending grow step keeps the two loops from fighting over mScale.
                    // mScale is reset after posting, and that is still in time because the message
                    // is handled later on the main looper.
                    mHandler.removeMessages(CANCEL_SCALE);
                    mHandler.sendEmptyMessage(START_SCALE);
                    mScale = 1.0f;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isScale) {
                    mHandler.removeMessages(START_SCALE);
                    mHandler.sendEmptyMessage(CANCEL_SCALE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                float xx = Math.abs(moveX - startX);
                float yy = Math.abs(moveY - startY);
                // Movement over 20 px on either axis marks a drag. For example, a down at
                // (100,100) and a move to (125,105) give xx 25, so later events, including the up,
                // are consumed here and the view gets no click.
                if (xx > 20 || yy > 20) {
                    isIntercept = true;
                }
                break;
        }
        return isIntercept;
    }

    private static class MyHandler extends Handler {

        /**
         * Weak, so a queued message does not keep the listener alive; once the listener is
         * collected, handleMessage does nothing.
         */
        private WeakReference<ClickEffectTouchEvent> mWeakReference;

        public MyHandler(ClickEffectTouchEvent event, Looper looper) {
            super(looper);
            mWeakReference = new WeakReference<ClickEffectTouchEvent>(event);
        }

        public MyHandler(ClickEffectTouchEvent event) {
            mWeakReference = new WeakReference<ClickEffectTouchEvent>(event);
        }

        @Override
        public void handleMessage(Message msg) {
            final ClickEffectTouchEvent event = mWeakReference.get();
            if (event == null) return;
            switch (msg.what) {
                case START_SCALE:
                    // Lowers mScale one step. It clamps at minScale and stops reposting; otherwise
                    // it schedules the next step in 5 ms. Going from 1.0 to 0.975 takes about six
                    // steps.
                    event.mScale -= (1.0f - event.minScale) / (1000 / SCALE_POLL_TIME / SCALE_TIME);
                    if (event.mScale <= event.minScale) {
                        event.mScale = event.minScale;
                    } else {
                        sendEmptyMessageDelayed(START_SCALE, SCALE_POLL_TIME);
                    }
                    event.view.setScaleX(event.mScale);
                    event.view.setScaleY(event.mScale);
                    break;
                case CANCEL_SCALE:
                    // The grow loop mirrors the shrink and clamps at 1.0, so the view ends at its
                    // normal size.
                    event.mScale += (1.0f - event.minScale) / (1000 / SCALE_POLL_TIME / SCALE_TIME);
                    if (event.mScale >= 1.0f) {
                        event.mScale = 1.0f;
                    } else {
                        sendEmptyMessageDelayed(CANCEL_SCALE, SCALE_POLL_TIME);
                    }
                    event.view.setScaleX(event.mScale);
                    event.view.setScaleY(event.mScale);
                    break;
            }
        }
    }
}
