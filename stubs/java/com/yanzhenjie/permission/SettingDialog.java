// Stands in for the AndPermission library (package com.yanzhenjie.permission): a small working
// replacement on the platform permission calls, with only the members the app calls.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Dialog whose positive button opens this app's page in the system settings, started for a result
 * with the given request code.
 */
public class SettingDialog {

    private final Activity activity;
    private final int requestCode;
    private String title = "权限申请";
    private String message = "请在设置中授予所需权限";
    private String positiveButton = "去设置";

    SettingDialog(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public SettingDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SettingDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public SettingDialog setPositiveButton(String text) {
        this.positiveButton = text;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
