/*
 * Base activity that maps a failed request to a status code; on 202 it shows the message, opens
 * LoginActivity with the auto-login action and finishes itself.
 */
package com.valtalio.terminal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.util.ToastUtil;

abstract public class BaseActivity extends AppCompatActivity {

    protected String AUTO_LOGIN = "auto_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /** 异常处理 */
    protected int checkException(MyException e) {
        // A null exception yields -1, and any status other than 202 is returned unchanged with no
        // other effect.
        if (e == null) {
            return -1;
        } else if (e.getStatusCode() == 202) {
            ToastUtil.show(this, e.getErrMsg());
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setAction(AUTO_LOGIN);//自动登录
            startActivity(intent);
            finish();
            return 202;
        }
        return e.getStatusCode();
    }

}
