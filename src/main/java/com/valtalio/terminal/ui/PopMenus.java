/*
 * Shows a holder's view in a focusable popup near an anchor view, and dismisses it again.
 * showPopWindow builds a new PopupWindow each time, sets its background, and asks
 * calculatePopWindowPos whether the content fits below the anchor; only the vertical result is
 * used. The field holds only the latest window, and that is the one hidePopWindow dismisses.
 */
package com.valtalio.terminal.ui;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valtalio.terminal.R;

public class PopMenus {
    /**
     * 定义一个pop窗口
     */
    private PopupWindow popupWindow;

    /**
     * 要显示pop窗口的内容布局
     *
     * @param viewHolder pop菜单内容类
     * @param anchorView 需要弹出窗口的依附view
     */
    public void showPopWindow(PopMenuViewHolder viewHolder, View anchorView, Context context) {
        View view = viewHolder.view;

        // The last argument makes the window focusable, so it takes focus from the activity while
        // it is shown.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置pop窗口里的item的事件监听，为了在适配器里面设置的监听
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // API 21 and later use the getDrawable overload that resolves theme attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corners_bg, context.getTheme()));
        } else {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.corners_bg));
        }

        //设置popWindow的位置
        int[] calculatePos = calculatePopWindowPos(anchorView, view);
        // Right gravity makes 24 an inset from the screen's right edge, and the y offset places
        // the window 10 px below the computed top.
        popupWindow.showAtLocation(anchorView, Gravity.RIGHT | Gravity.TOP, 24, calculatePos[1] + 10);
        popupWindow.showAsDropDown(anchorView);
    }

    /**
     * * 计算出来的位置，y方向就在anchorView的上面和下面对齐显示，x方向就是与屏幕右边对齐显示
     * 如果anchorView的位置有变化，就可以适当自己额外加入偏移来修正
     *
     * @param anchorView  呼出window的view
     * @param contentView window的内容布局
     * @return window显示的左上角的xOff, yOff坐标
     */
    private static int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = anchorView.getContext().getResources().getDisplayMetrics().heightPixels;
        final int screenWidth = anchorView.getContext().getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size before
        // it is shown.
        contentView.measure(0, 0);
        // 计算contentView的高宽
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            //向上显示
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] - windowHeight;
        } else {
            //向下依附于按钮
            windowPos[0] = screenWidth - windowWidth;
            windowPos[1] = anchorLoc[1] + anchorHeight;

        }
        return windowPos;
    }


    public void hidePopWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
