/*
 * Shared base for the app's fragments: it keeps the attached Context for subclasses and turns a
 * failed request's exception into a return to the login screen when the status code is 202.
 */
package com.valtalio.terminal.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.ui.activity.LoginActivity;
import com.valtalio.terminal.util.ToastUtil;

abstract public class BaseFragment extends Fragment {

    protected Context context;
    protected String AUTO_LOGIN = "auto_login";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Subclasses use this for views, adapters and toasts, so it is only usable once onAttach
        // has run.
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void checkException(MyException e) {
        // A null exception is ignored, and any status other than 202 does nothing here, so callers
        // must show other errors themselves.
        if (e == null) {
            return;
        }
        // 202: session is no longer valid, go back to login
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
