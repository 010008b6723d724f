package com.valtalio.terminal.util;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.valtalio.terminal.R;

/**
 * Colours the status bar. Before API 21 the platform cannot colour it, and nothing is done.
 */
public class StatusBarUtil {

    /** Colours the status bar with R.color.colorPrimary. */
    public static void setDefaultStateBar(Activity activity) {
        setDefaultStateBar(activity, R.color.colorPrimary);
    }

    public static void setDefaultStateBar(Activity activity, @ColorRes int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
