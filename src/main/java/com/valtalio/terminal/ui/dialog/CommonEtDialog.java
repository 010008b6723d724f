/*
 * Asks for one line of text under a given title and hint and returns it through
 * OnClickListener.onOk. onCreateDialog reads title and hint from the arguments and sizes the
 * window from the screen width, using the activity stored at attach time. The OK button sends the
 * text and closes the dialog only when the field is not empty.
 */
package com.valtalio.terminal.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.util.DeviceUtil;
import com.valtalio.terminal.util.ToastUtil;

public class CommonEtDialog extends BaseDialogFragment {

    /**
     * Stored in onAttach; DeviceUtil needs it to measure the screen when onCreateDialog runs.
     */
    Activity activity;

    public static CommonEtDialog newInstance(String title, String hint) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("hint", hint);
        CommonEtDialog dialog = new CommonEtDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_normal, null, false);

        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The width is the screen width less 100, e.g. 980 on a 1080-wide screen.
        lp.width = DeviceUtil.getScreenWidth(activity) - 100;
        window.setAttributes(lp);

        TextView tvTitle = view.findViewById(R.id.dialog_title);

        Bundle args = getArguments();
        String title = args.getString("title");
        tvTitle.setText(title + "");

        final EditText et = view.findViewById(R.id.dialog_edittext);
        String hint = args.getString("hint");
        et.setHint(hint + "");

        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field shows a toast and keeps the dialog open; any non-empty text,
                // including only spaces, is passed on.
                if (et.getText() != null && TextUtils.isEmpty(et.getText())) {
                    ToastUtil.show(context, "请输入正确的值!");
                    return;
                }

                // Without a listener, OK with text just closes the dialog.
                if (listener != null)
                    listener.onOk(et.getText().toString());
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Set through setListener, which returns this for chaining after newInstance.
     */
    OnClickListener listener;

    public CommonEtDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnClickListener {
        void onOk(String txt);
    }

}
