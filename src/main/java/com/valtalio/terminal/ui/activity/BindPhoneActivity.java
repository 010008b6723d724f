/*
 * Binds a phone number to the account in two steps. The send-code button checks the number and
 * shows a captcha dialog; once the captcha is matched, it requests an SMS code and starts a
 * 90-second countdown that disables the button. The confirm button checks the number and code and
 * posts them. The countdown is one Runnable that reposts itself on the shared Handler once a
 * second, using count as its state and isStopCountdown to halt. On a successful bind the number is
 * saved under "phone" in the user preferences and the screen closes.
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
import com.valtalio.terminal.model.UserInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.net.ResInfo;
import com.valtalio.terminal.ui.dialog.CaptchaDialog;
import com.valtalio.terminal.util.PhoneNumberUtils;
import com.valtalio.terminal.util.SpUtil;
import com.valtalio.terminal.util.StatusBarUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.Map;

//绑定手机号
public class BindPhoneActivity extends BaseActivity {

    Handler handler;
    /**
     * Countdown length in seconds; count equal to it means no countdown is running.
     */
    int COUNTDOWN = 90;
    int count = COUNTDOWN;
    /**
     * Set in onDestroy so the next tick returns without reposting, which ends the countdown loop.
     */
    boolean isStopCountdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        StatusBarUtil.setDefaultStateBar(this);

        findViewById(R.id.id_layout_return_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        handler = new Handler();
        final EditText etPhone = (EditText) findViewById(R.id.et_username);
        final EditText etCode = (EditText) findViewById(R.id.et_sim_verify_code);
        final TextView tvSendVerfyCode = (TextView) findViewById(R.id.id_text_send_verifycode);

        tvSendVerfyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = etPhone.getText().toString();
                if (!PhoneNumberUtils.isPhoneNumber(phone)) {
                    ToastUtil.show(BindPhoneActivity.this, "请输入正确的手机号");
                    return;
                }
                CaptchaDialog.newInstance(phone, "findpsd").setListener(new CaptchaDialog.OnListener() {
                    @Override
                    public void onMatched(int captchaCode, String sign) {
                        // A code is requested only when count still equals COUNTDOWN, so no
                        // request goes out while a countdown is in progress.
                        isCheckCaptcha = true;
                        /** 获取短信验证码 */
                        if (count == COUNTDOWN) {
                            //发送验证码
                            getVerifyCode(phone, captchaCode, sign);
                        }

                        // Posted once per match; each run either ticks down or resets the button.
                        // Example: count 90 shows 89s at once, then one less each second down to
                        // 0s, and the run after that resets count to 90 and re-enables the button,
                        // about 90 seconds after the match.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isStopCountdown) {
                                    return;
                                }
                                if (count > 0) {
                                    count--;
                                    tvSendVerfyCode.setText(count + "s后重新发送");
                                    tvSendVerfyCode.setEnabled(false);
                                    tvSendVerfyCode.setTextColor(getResources().getColor(R.color.c_hint));
                                    // Reposting this same Runnable keeps a single ticking loop;
                                    // the delay is in milliseconds.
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
                }).show(BindPhoneActivity.this.getSupportFragmentManager(), "CaptchaDialog");

            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                if (!PhoneNumberUtils.isPhoneNumber(etPhone.getText().toString())) {
                    ToastUtil.show(BindPhoneActivity.this, "请输入正确的手机号");
                    return;
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(BindPhoneActivity.this, "请输入验证码");
                    return;
                }
                submit(phone, code);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown; without it the Runnable would keep reposting and touching views of
        // a destroyed activity.
        isStopCountdown = true;
    }


    /** 获取验证码 是否验证过图片验证码 */
    boolean isCheckCaptcha = false;

    /** 获取验证码 */
    void getVerifyCode(String phone, int captchaCode, String sign) {
        // Sends the phone with the captcha code and sign returned by the dialog; the outcome only
        // shows a toast and does not touch the countdown.
        Map<String, String> args = Api.getArgs();
        args.put("phone", phone);
        args.put("type", "common");
        args.put("captchaCode", captchaCode + "");
        args.put("sign", sign);
        HttpUtil.post(Api.URL_SEND_VERIFY_CODE, args, new HandlerCallback<ResInfo>(ResInfo.class) {
            @Override
            public void onSuccess(ResInfo data) {
                ToastUtil.show(BindPhoneActivity.this, getString(R.string.verifycode_success));
            }

            @Override
            public void onError(MyException e) {
                ToastUtil.show(BindPhoneActivity.this, getString(R.string.verifycode_failure) + e.getErrMsg());
            }
        });
    }


    /**
     * 提交绑定手机号
     */
    void submit(final String phone, String verifyCode) {
        Map<String, String> all = Api.getArgs();
        all.put("phone", phone);
        all.put("verifyCode", verifyCode);
        HttpUtil.post(Api.URL_BINDING_PHONE, all, new HandlerCallback<UserInfo>(UserInfo.class) {

            @Override
            public void onSuccess(UserInfo data) {
                ToastUtil.show(BindPhoneActivity.this, getString(R.string.update_success));
                // The trimmed number is saved to the user preferences before finishing, so code
                // that later reads "phone" sees the bound number.
                SpUtil.getSp("sp_name_user")
                        .putString("phone", phone)
                        .commit();
                finish();
            }

            @Override
            public void onError(MyException e) {
                // A 202 status sends the user to login and finishes this activity; the toast below
                // is still shown for every error.
                checkException(e);
                ToastUtil.show(BindPhoneActivity.this, "" + e.getErrMsg());
            }
        });
    }
}
