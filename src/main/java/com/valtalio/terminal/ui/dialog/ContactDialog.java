/*
 * Builds and shows a new bottom contact sheet each time contactUs is called, with no fragment
 * behind it. Tapping the QQ text copies it to the clipboard, confirms with a toast and tries to
 * open a QQ chat link for that number. Tapping the ctWx text only copies it. The cancel item
 * dismisses the sheet.
 */
package com.valtalio.terminal.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valtalio.terminal.App;
import com.valtalio.terminal.R;
import com.valtalio.terminal.util.ToastUtil;

public class ContactDialog {

    /**
     * Used to inflate the layout, build the dialog, show toasts and start the chat activity, so it
     * must be a context that can host a Dialog window.
     */
    Context context;

    ContactDialog(Context context){
        this.context = context;
    }

    public static ContactDialog getDialog(Context context) {
        return new ContactDialog(context);
    }

    public void contactUs() {

        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_contact_us, null);

        final TextView tvCtQQ = view.findViewById(R.id.id_txt_ct_qq);
        tvCtQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String str = tvCtQQ.getText().toString();

                // This click gets the clipboard service through App.app(), while the ctWx click
                // uses context; both skip the copy and the toast when the service is null.
                ClipboardManager clipboardManager = (ClipboardManager) App.app()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", str);
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clipData);
                    ToastUtil.show(context,"复制成功:"+clipData.getItemAt(0).getText());
                }

                // The chat link is tried even when copying was skipped.
                toQQ(context,str);
            }
        });

        final TextView ctWx = view.findViewById(R.id.id_txt_ct_wx);
        ctWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("text", ctWx.getText());
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clipData);
                    ToastUtil.show(context,"复制成功:"+clipData.getItemAt(0).getText());
                }
            }
        });

        view.findViewById(R.id.menu_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Bottom gravity with full width and wrapped height lays the sheet along the lower edge of
        // the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Any exception from startActivity, such as no app handling the link, is caught and reported
     * with a toast instead of ending the app.
     */
    void toQQ(Context context,String qqNum) {
        try {
            String url = "http://wpa.qq.com/msgrd?v=3&uin=" + qqNum + "&site=qq&menu=yes";
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context,"请检查是否安装QQ");
        }
    }

}
