/*
 * Builds and shows two kinds of dialog: a bottom sheet around any view the caller passes in, and
 * an app-update prompt. The update prompt lists the release notes, shows the version and starts an
 * APK download. Its download button checks the network first, and on mobile data it opens a second
 * confirmation dialog before downloading. Forced mode makes the prompt impossible to cancel. Each
 * method shows its dialog before returning it, so callers get a live handle they can dismiss
 * later.
 */
package com.valtalio.terminal.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalio.terminal.App;
import com.valtalio.terminal.R;
import com.valtalio.terminal.ui.adpter.UpdateInfoAdapter;
import com.valtalio.terminal.util.DownloadApkUtil;
import com.valtalio.terminal.util.LogUtil;
import com.valtalio.terminal.util.NetworkUtils;

public class DialogUtils {
    /**
     * The caller inflates the view; the dialog is shown immediately and returned so the caller can
     * dismiss it from inside that view's handlers.
     */
    public static Dialog popDialogFromBottom(Context cxt, View v) {
        Dialog dialog = new Dialog(cxt, R.style.ActionSheetDialogStyle);
        dialog.setContentView(v);
        Window dlgWindow = dialog.getWindow();
        // Bottom gravity combined with the MATCH_PARENT width below pins the sheet to the screen's
        // bottom edge across its full width.
        dlgWindow.setGravity(Gravity.BOTTOM);

        dlgWindow.setLayout(  WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);  // 使 ActionSheet 高度为自适应
        dlgWindow.setBackgroundDrawable(new BitmapDrawable());  // 使 ActionSheet 布局更加方便设置圆角效果
        dialog.show();

        return dialog;
    }

    /**
     * updateInfoStr must be non-null because it is split on '#' for the list rows: "Fix crash#New
     * theme" gives two rows. Java's split drops trailing empty pieces, so "a#b#" also gives two
     * rows.
     */
    public static Dialog showUpdateInfoDialog(final boolean forceToUpdate, final Context context, final String apkUrl, final String updateInfoStr,
                                              String versionStr) {

        final Dialog dialog = new Dialog(context, R.style.message_alert_dialog_split);
        dialog.setContentView(R.layout.update_dialog);
        //更新内容添加
        UpdateInfoAdapter updateInfoAdapter = new UpdateInfoAdapter(App.app(), updateInfoStr.split("#"));
        ListView updateInfos = ((ListView) dialog.getWindow().getDecorView().findViewById(R.id.update_messages));
        updateInfos.setAdapter(updateInfoAdapter);

        //版本号添加
        ((TextView) dialog.getWindow().getDecorView().findViewById(R.id.app_version)).setText(versionStr);

        //立即更新按钮设置
        ((TextView) dialog.getWindow()
                .getDecorView().findViewById(R.id.dialog_ok))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The prompt closes before either download path; a forced one stays behind
                        // the mobile network confirmation until the download is confirmed.
                        boolean mobile = NetworkUtils.is3G(context);
                        if (!forceToUpdate || !mobile) {
                            dialog.dismiss();
                        }
                        // On mobile data, a cancel in the confirmation closes only that
                        // confirmation. A forced prompt is therefore still on screen, and the user
                        // can tap update again.
                        if (mobile) {
                            final Dialog dl = new Dialog(context, R.style.message_alert_dialog_split);
                            dl.setContentView(R.layout.dialog_downlaod_update_apk);
                            ((TextView) dl.getWindow()
                                    .getDecorView().findViewById(R.id.cancel))
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dl.dismiss();
                                        }
                                    });
                            ((TextView) dl.getWindow()
                                    .getDecorView().findViewById(R.id.confirm))
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dl.dismiss();
                                            // In the non-forced case the prompt was already
                                            // dismissed above; calling dismiss again on a dialog
                                            // that is not showing does nothing. This call is what
                                            // closes a forced prompt.
                                            dialog.dismiss();
                                            DownloadApkUtil.downloadBoboApk(apkUrl);
                                        }
                                    });
                            dl.show();
                        } else {
                            // When NetworkUtils.is3G returns false, the download starts at once
                            // without confirmation.
                            DownloadApkUtil.downloadBoboApk(apkUrl);
                        }
                    }
                });

        ImageView cancelView = (ImageView) dialog.getWindow().getDecorView().findViewById(R.id.dialog_cancel);
        // When forced, the close icon is hidden but keeps its space (INVISIBLE rather than GONE),
        // it never gets a click handler, and back or a tap outside does not close the prompt.
        if(forceToUpdate) {
            //固定不能取消更新 forceToUpdate
            cancelView.setVisibility(View.INVISIBLE);
            dialog.setCancelable(false);
        } else {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });
        }

        // show throws BadTokenException if the context's window is no longer valid, for example
        // when the activity is finishing. The error is only logged, and the unshown dialog is
        // still returned.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException te) {
            LogUtil.e("TAG", te.toString() + "");
        }
        return dialog;
    }
}
