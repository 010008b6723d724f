/*
 * Pull-to-refresh layout that leaves horizontal swipes to its children. onInterceptTouchEvent
 * keeps the down point and the mDragger flag for the length of one gesture. Once a move goes
 * farther sideways than both the touch slop and its vertical distance, the layout refuses to
 * intercept for the rest of that gesture; otherwise it defers to SwipeRefreshLayout.
 */
package com.valtalio.terminal.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SwipeRefreshLayoutCompat extends SwipeRefreshLayout {
    private int mTouchSlop;

    /**
     * 记录按下时的坐标位置
     */
    private float mStartX;
    private float mStartY;

    /**
     * 当前手势是否为横向拖动
     */
    private boolean mDragger;



    public SwipeRefreshLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration config = ViewConfiguration.get(context);
        // The slop is the device's scaled distance a finger must move before the move counts as a
        // drag.
        mTouchSlop = config.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录按下坐标
                mStartY = ev.getY();
                mStartX = ev.getX();
                //恢复状态
                mDragger = false;
                break;

            case MotionEvent.ACTION_MOVE:
                //横向拖动过程中不拦截事件
                if (mDragger) {
                    return false;
                }
                //当前坐标与按下坐标的差值
                float endY = ev.getY();
                float endX = ev.getX();
                float distanceX = Math.abs(endX - mStartX);
                float distanceY = Math.abs(endY - mStartY);
                //如果横向移动的距离大于纵向距离，就是水平方向进行了滑动，不应该触发下拉刷新控件
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mDragger = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //移动结束或取消复原
                mDragger = false;
                break;
        }
        //交由父控件处理
        return super.onInterceptTouchEvent(ev);
    }
}
