/*
 * Lets a user reset a forgotten password by phone: the send-code label opens a captcha dialog, and
 * a passed captcha requests an SMS code and starts a 90-second countdown on the label. The confirm
 * button checks the inputs and submits the new password with that code. The click handlers share
 * state: count (equal to COUNTDOWN when no countdown runs), isCheckCaptcha (set once a captcha
 * passes and required before submitting) and isStopCountdown (set in onDestroy to end the
 * ticking). submit hashes the password with MD5 before posting and, on success, clears the saved
 * password and closes the screen.
 */
package com.valtalio.terminal.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.net.ResInfo;
import com.valtalio.terminal.ui.dialog.CaptchaDialog;
import com.valtalio.terminal.util.Md5Util;
import com.valtalio.terminal.util.PhoneNumberUtils;
import com.valtalio.terminal.util.SpUtil;
import com.valtalio.terminal.util.StatusBarUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.Map;

public class FindPsdActivity extends BaseActivity {
   /**
    * Length of the resend countdown in seconds, one tick per 1000 ms delay; count equal to this
    * value means no countdown is running.
    */
   int COUNTDOWN = 90;
   int count = COUNTDOWN;

   Handler handler;

   /**
    * Set in onDestroy so the pending countdown Runnable stops reposting itself and touching the
    * label after the activity is gone.
    */
   boolean isStopCountdown;
   /**
    * Becomes true only when the captcha dialog reports a match; the confirm button refuses to
    * submit until then, even if a code was typed.
    */
   boolean isCheckCaptcha = false;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_findpsd);
      StatusBarUtil.setDefaultStateBar(this);

      findViewById(R.id.id_layout_return_back).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });

      final Handler handler = new Handler();
      final EditText etPhone = findViewById(R.id.et_username);
      final EditText etCode = findViewById(R.id.et_sim_verify_code);
      final EditText etNewPsd = findViewById(R.id.et_new_password);

      final TextView tvSendVerfyCode = findViewById(R.id.id_text_send_verifycode);
      tvSendVerfyCode.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            final String phone = etPhone.getText().toString();
            // Format check before the dialog opens, so no captcha or SMS request is made for a
            // malformed number.
            if (!PhoneNumberUtils.isPhoneNumber(phone)) {
               ToastUtil.show(FindPsdActivity.this, "请输入正确的手机号");
               return;
            }

            CaptchaDialog.newInstance(phone, "findpsd")
               .setListener(new CaptchaDialog.OnListener() {
                  @Override
                  public void onMatched(int captchaCode, String sign) {
                     isCheckCaptcha = true;
                     // A new code is requested only when no countdown is running; with count below
                     // 90 the request is skipped.
                     if (count == COUNTDOWN) {
                        getVerifyCode(phone, captchaCode, sign);
                     }

                     // Trace: the first run lowers count from 90 to 89, shows 89 seconds, disables
                     // the label and reposts itself after a second; when count reaches 0 it resets
                     // to 90 and enables the label for another send.
                     handler.post(new Runnable() {
                        @Override
                        public void run() {
                           // Stop ticking once the activity is gone
                           if (isStopCountdown) {
                              handler.removeCallbacks(this);
                              return;
                           }
                           if (count > 0) {
                              count = count - 1;
                              tvSendVerfyCode.setText(count + "s后重新发送");
                              tvSendVerfyCode.setEnabled(false);
                              tvSendVerfyCode.setTextColor(getResources().getColor(R.color.c_hint));
                              handler.postDelayed(this, 1000);
                           } else {
                              count = COUNTDOWN;
                              handler.removeCallbacks(this);
                              tvSendVerfyCode.setText("发送验证码");
                              tvSendVerfyCode.setEnabled(true);
                              tvSendVerfyCode.setTextColor(getResources().getColor(R.color.c_text8));
                           }
                        }
                     });
                  }
               })
               .show(getSupportFragmentManager(), "CaptchaDialog");
         }
      });

      findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            String phone = etPhone.getText().toString().trim();
            String code = etCode.getText().toString().trim();
            String newpsd = etNewPsd.getText().toString().trim();

            if (!PhoneNumberUtils.isPhoneNumber(etPhone.getText().toString())) {
               ToastUtil.show(FindPsdActivity.this, "请输入正确的手机号");
               return;
            }

            if (TextUtils.isEmpty(code)) {
               ToastUtil.show(FindPsdActivity.this, "请输入验证码");
               return;
            }

            if (TextUtils.isEmpty(newpsd)) {
               ToastUtil.show(FindPsdActivity.this, "请输入密码");
               return;
            }

            // The length is counted after trim, so "  abc  " counts as 3 and fails; 6 to 18
            // characters inclusive pass.
            if (newpsd.length() > 18 || newpsd.length() < 6) {
               ToastUtil.show(FindPsdActivity.this, "密码长度只允许6-18位");
               return;
            }

            if (isCheckCaptcha) {
               submit(phone, newpsd, code);
            } else {
               ToastUtil.show(FindPsdActivity.this, "请先发送验证码");
            }
         }
      });
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      isStopCountdown = true;
   }

   /**
    * Sends the captcha result and sign from the dialog with type "findpsd"; the outcome is only
    * shown in a toast, so on failure isCheckCaptcha and the countdown stay as they are.
    */
   void getVerifyCode(String phone, int captchaCode, String sign) {
      Map<String, String> args = Api.getArgs();
      args.put("phone", phone);
      args.put("type", "findpsd");
      args.put("captchaCode", captchaCode + "");
      args.put("sign", sign);
      HttpUtil.post(Api.URL_SEND_VERIFY_CODE, args, new HandlerCallback<ResInfo>(ResInfo.class) {
         @Override
         public void onSuccess(ResInfo obj) {
            ToastUtil.show(FindPsdActivity.this, getResources().getString(R.string.verifycode_success));
         }

         @Override
         public void onError(MyException e) {
            ToastUtil.show(FindPsdActivity.this, getResources().getString(R.string.verifycode_failure) + e.getErrMsg());
         }
      });
   }

   void submit(final String phone, final String password, final String verifyCode) {
      Map<String, String> args = Api.getArgs();
      args.put("phone", phone);
      // The server receives the MD5 of the trimmed password, not the plain text.
      args.put("password", Md5Util.md5(password));
      args.put("verifyCode", verifyCode);
      HttpUtil.post(Api.URL_FINDPSD, args, new HandlerCallback<ResInfo>(ResInfo.class) {
         @Override
         public void onSuccess(ResInfo obj) {
            ToastUtil.show(FindPsdActivity.this, getResources().getString(R.string.update_success));
            // Empties the stored password under "sp_name_user" so the login screen stops
            // pre-filling the old value; commit writes it before finish runs.
            SpUtil.getSp("sp_name_user").putString("password", "").commit();
            FindPsdActivity.this.finish();
         }

         @Override
         public void onError(MyException e) {
            ToastUtil.show(FindPsdActivity.this, e.getErrMsg() + "");
         }
      });
   }
}
