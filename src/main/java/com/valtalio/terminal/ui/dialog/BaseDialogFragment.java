/*
 * Base for dialog fragments that keeps the attached Context for subclasses and sends the user back
 * to login for one server status. checkException ignores null and any status other than 202. For
 * 202 it shows the message, opens LoginActivity with the auto_login action and finishes the host
 * activity if one is still attached.
 */
package com.valtalio.terminal.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.ui.activity.LoginActivity;
import com.valtalio.terminal.util.ToastUtil;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Context context;
    protected String AUTO_LOGIN = "auto_login";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    protected void checkException(MyException e) {
        if (e == null) {
            return;
        }
        // Status 202 sends the user back to the login screen
        if (e.getStatusCode() == 202) {
            ToastUtil.show(context, e.getErrMsg());
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setAction(AUTO_LOGIN);
            startActivity(intent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
