/*
 * Wraps the AndPermission library for runtime permission requests and checks whether the app may
 * install packages. Callers get the shared instance from with(), optionally register a
 * PermissionResultListener, then call checkPermission. The listener receives 1 when every
 * requested permission is held and 0 otherwise. If the library reports a permission as always
 * denied, a settings dialog is shown instead of a request, and the listener is not called. The
 * listener lives on the single shared instance, so the last one registered receives every later
 * result.
 */
package com.valtalio.terminal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.valtalio.terminal.App;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingDialog;

import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * Lazily created shared instance; every caller of with() gets the same object and therefore
     * the same listener.
     */
    private static PermissionUtil instence;

    public static PermissionUtil with() {
        if (null == instence) {
            instence = new PermissionUtil();
        }
        return instence;
    }

    /**
     * Returns true below API 26 (O), where apps need no per-app install grant, or when installs
     * are already allowed. Otherwise it opens the app's unknown-sources settings screen with
     * request code 10003 and returns false. The caller must check again once that screen returns.
     */
    public boolean checkInstallPkg(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (App.app().getPackageManager().canRequestPackageInstalls()) return true;
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())), 10003);
            return false;
        } else {
            return true;
        }
    }

    public interface PermissionResultListener {
        /**
         *
         * @param permissionStatus 0 未申请权限 1已申请权限
         */
        void onPermissionListener(int permissionStatus);
    }

    /**
     * Returns this so the call can be chained into checkPermission; the listener stays set for
     * later requests until it is replaced.
     */
    public PermissionUtil setPermissionResultListener(PermissionResultListener permissionResultListener) {
        this.permissionResultListener = permissionResultListener;
        return this;
    }

    private PermissionResultListener permissionResultListener;

    SettingDialog mPermissionDialog;

    public void checkPermission(final Context mContext, int RESULT_CODE, @NonNull final String... permissions) {
        // When the library reports any of the permissions as always denied, the user is pointed to
        // the settings screen with a message chosen by getTips instead of being prompted.
        if(AndPermission.hasAlwaysDeniedPermission(mContext, Arrays.asList(permissions))) {
            String tips = getTips(permissions);
            // Casts the context, so this branch needs an Activity; RESULT_CODE is handed to the
            // dialog as its request code.
            mPermissionDialog = AndPermission.defaultSettingDialog((Activity) mContext, RESULT_CODE);
            mPermissionDialog.setTitle("相关权限申请")
                    .setMessage(tips)
                    .setPositiveButton("好，去设置")
                    .show();
        } else {
            //没被拒绝
            //申请相关权限
            AndPermission.with(mContext)
                    .requestCode(RESULT_CODE)
                    .permission(permissions)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            // Continues straight to the request without showing any explanation to
                            // the user.
                            rationale.resume();
                        }
                    }).callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                    // 权限申请成功回调。
                    // 这里的requestCode就是申请时设置的requestCode。
                    if (null != permissionResultListener) {
                        // Both callbacks recheck all requested permissions rather than trusting
                        // the granted list, so a partial grant still reports 0.
                        if (hasPermission(mContext, permissions)) {
                            permissionResultListener.onPermissionListener(1);
                        } else {
                            permissionResultListener.onPermissionListener(0);
                        }
                    }
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                    // 权限申请失败回调。
                    if (null != permissionResultListener) {
                        if (hasPermission(mContext, permissions)) {
                            permissionResultListener.onPermissionListener(1);
                        } else {
                            permissionResultListener.onPermissionListener(0);
                        }
                    }
                }
            }).start();
        }
    }

    public static boolean hasPermission(Context context, @NonNull String... permissions) {
        return AndPermission.hasPermission(context, Arrays.asList(permissions));
    }

    /**
     * Arrays.equals needs the same elements in the same order, so only the library's exact storage
     * or camera arrays get a specific message; any other set or order gets the generic text.
     */
    private String getTips(String... permissions) {
        if(Arrays.equals(permissions, Permission.STORAGE)) {
            return "您拒绝了我们访问存储的权限，请在设置中授权";
        } else if(Arrays.equals(permissions, Permission.CAMERA)) {
            return "您拒绝了我们访问相机的权限，请在设置中授权";
        } else {
            return "您拒绝了我们必要的一些权限，请在设置中授权";
        }
    }

}
