package com.valtalio.terminal.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valtalio.terminal.App;

/**
 * Version of the installed app and size of the screen.
 */
public class DeviceUtil {

    /** The installed package's versionCode, or 0 if it cannot be read. */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /** The installed package's versionName, or "" if it cannot be read. */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** Width of the activity's screen in pixels. */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return App.app().getPackageManager().getPackageInfo(App.app().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
