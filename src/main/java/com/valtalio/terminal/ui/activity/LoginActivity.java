/*
 * Signs a user in with phone and password, pre-filling both fields from the "sp_name_user"
 * preferences. The stored password is the hashed value sent last time, so the click handler sends
 * it unchanged while the field still holds it and hashes any other entry with MD5. On success it
 * saves phone, hash, session id, user id and a login flag, then replaces this screen with
 * MainActivity. Two other buttons open the password-reset and sign-up screens.
 */
package com.valtalio.terminal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.UserInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.ui.dialog.OptLoadingDialog;
import com.valtalio.terminal.util.Md5Util;
import com.valtalio.terminal.util.SpUtil;
import com.valtalio.terminal.util.StatusBarUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.Map;

public class LoginActivity extends BaseActivity {
   EditText etUsername;
   EditText etPassword;
   SpUtil spUtil;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_login);
      StatusBarUtil.setDefaultStateBar(this);

      etUsername = findViewById(R.id.et_username);
      etPassword = findViewById(R.id.et_password);

      spUtil = SpUtil.getSp("sp_name_user");
      final String phone = spUtil.getString("phone");
      final String password = spUtil.getString("password");
      etUsername.setText(phone + "");
      etPassword.setText(password + "");

      findViewById(R.id.btn_confirm_login).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            String username = etUsername.getText().toString().trim();
            String psd = etPassword.getText().toString().trim();

            if (TextUtils.isEmpty(username)) {
               ToastUtil.show(LoginActivity.this, "请输入账号");
               return;
            }
            if (TextUtils.isEmpty(psd)) {
               ToastUtil.show(LoginActivity.this, "请输入密码");
               return;
            }

            // If the field still holds the saved hash, it is sent as is, because hashing it again
            // would give a different value; any edited entry is hashed first.
            if (!TextUtils.isEmpty(password) && password.equals(psd)) {
               login(username, password);
            } else {
               login(username, Md5Util.md5(psd));
            }
         }
      });

      findViewById(R.id.id_forget_psd).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this, FindPsdActivity.class);
            startActivity(intent);
         }
      });

      findViewById(R.id.id_to_sign_up).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
            startActivity(intent);
         }
      });
   }

   private void login(final String username, final String password) {
      // Both callbacks dismiss the loading dialog, so it stays up for exactly the length of the
      // request.
      final OptLoadingDialog dialog = OptLoadingDialog.newInstance(getResources().getString(R.string.requesting_msg), "");
      dialog.show(getSupportFragmentManager(), "OptLoadingDialog");

      Map<String, String> args = Api.getArgs();
      args.put("phone", username);
      args.put("password", password);
      HttpUtil.post(Api.URL_LOGIN, args, new HandlerCallback<UserInfo>(UserInfo.class) {
         @Override
         public void onSuccess(UserInfo resInfo) {
            dialog.dismiss();
            // Saves the hash that was sent, which the next visit pre-fills and the click handler
            // then recognizes as already hashed.
            spUtil.putString("password", password).putString("phone", username).putBoolen("isLogin", true)
               .putInt("userid", resInfo.getData().userid).putString("sessid", resInfo.getData().sessid).apply();
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            LoginActivity.this.finish();
         }

         @Override
         public void onError(MyException e) {
            ToastUtil.show(LoginActivity.this, e.getErrMsg() + "");
            dialog.dismiss();
         }
      });
   }
}
