/*
 * The signup screen collects a nickname, phone, SMS code, password and optional invite code, then
 * posts a registration. To send the SMS code, the phone must be valid and the user must pass the
 * captcha dialog. A match then requests the code and starts a 90-second countdown on the send
 * button, driven by a Runnable that reposts itself on a Handler. The confirm button validates the
 * fields in order and refuses until a captcha has been matched. It then registers with an
 * MD5-hashed password, stores the phone in preferences on success and closes the screen.
 */
package com.valtalio.terminal.ui.activity;

import android.content.Intent;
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

//注册
public class SignupActivity extends BaseActivity {
    /**
     * Countdown length in seconds; count equals this value exactly when no countdown is running,
     * which is what decides whether a match sends a new SMS request.
     */
    int COUNTDOWN = 90;
    int count = COUNTDOWN;
    /**
     * Set on the first captcha match and never cleared, so confirm stays allowed for the rest of
     * this activity's life regardless of how the SMS request turned out.
     */
    boolean isCheckCaptcha = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        StatusBarUtil.setDefaultStateBar(this);
        findViewById(R.id.id_layout_return_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Created in onCreate, so it posts to the main thread and the countdown Runnable may touch
        // views directly.
        final Handler handler = new Handler();
        final EditText etUsername = findViewById(R.id.et_username);
        final EditText etPhone = findViewById(R.id.et_phone);
        final EditText etCode = findViewById(R.id.et_sim_verify_code);
        final EditText etNewPsd = findViewById(R.id.et_new_password);
        final EditText etInviteCode = findViewById(R.id.et_invite_code);
        final TextView tvSendVerfyCode = (TextView) findViewById(R.id.id_text_send_verifycode);
        tvSendVerfyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = etPhone.getText().toString();
                if (!PhoneNumberUtils.isPhoneNumber(phone)){
                    ToastUtil.show(SignupActivity.this,"请输入正确的手机号");
                    return;
                }
                // The "signup" tag is the same type value that getVerifyCode sends with the SMS
                // request.
                final CaptchaDialog dialog = CaptchaDialog.newInstance(phone,"signup");
                dialog.setListener(new CaptchaDialog.OnListener() {
                    @Override
                    public void onMatched(final int captchaCode,final String sign) {
                        isCheckCaptcha = true;
                        // An SMS is requested only when no countdown is in progress; count below
                        // 90 means one is already running.
                        if (count == COUNTDOWN){
                            getVerifyCode(phone,captchaCode,sign);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: the first run takes count from 90 to 89 and shows
                                // "89s"; the 90th run reaches 0 and still reposts, and the 91st
                                // run, one second later, resets count to 90 and re-enables the
                                // button, ending the chain because it does not repost.
                                if(count> 0){
                                    count--;
                                    tvSendVerfyCode.setText(count + "s后重新发送");
                                    tvSendVerfyCode.setEnabled(false);
                                    tvSendVerfyCode.setTextColor(getResources().getColor(
                                            R.color.c_hint));
                                    handler.postDelayed(this, 1000);
                                }else {
                                    count = COUNTDOWN;
                                    // Clears any pending copy of this Runnable so no stray tick
                                    // can follow the reset.
                                    handler.removeCallbacks(this);
                                    tvSendVerfyCode.setText("发送验证码");
                                    tvSendVerfyCode.setEnabled(true);
                                    tvSendVerfyCode.setTextColor(getResources().getColor(
                                            R.color.c_text8));
                                }
                            }
                        });
                    }
                });
                dialog.show(getSupportFragmentManager(),"CaptchaDialog");
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order and stop at the first failure, so only one toast
                // appears; the phone format is checked only after all fields are non-empty and the
                // password length is valid.
                String username = etUsername.getText().toString().trim();
                String phone = etPhone.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                String password = etNewPsd.getText().toString().trim();
                String inviteCode = etInviteCode.getText().toString().trim();
                if (TextUtils.isEmpty(username)){
                    ToastUtil.show(SignupActivity.this,"请输入您的昵称");
                    return;
                }
                if (TextUtils.isEmpty(phone)){
                    ToastUtil.show(SignupActivity.this,"请输入手机号");
                    return;
                }
                if (TextUtils.isEmpty(code)){
                    ToastUtil.show(SignupActivity.this,"请输入验证码");
                    return;
                }
                if (TextUtils.isEmpty(password)){
                    ToastUtil.show(SignupActivity.this,"请输入密码");
                    return;
                }
                // The bounds are inclusive: 6 to 18 characters after trimming.
                if (password.length()>18||password.length()<6){
                    ToastUtil.show(SignupActivity.this,"密码长度只允许6-18位");
                    return;
                }
                if (!PhoneNumberUtils.isPhoneNumber(phone)){
                    ToastUtil.show(SignupActivity.this,"请输入正确的手机号");
                    return;
                }
                // The SMS code itself is only checked for being non-empty here; its correctness is
                // left to the server.
                if (!isCheckCaptcha){
                    ToastUtil.show(SignupActivity.this,"请先发送验证码");
                    return;
                }
                register(username,phone,password,code,inviteCode);
            }
        });

        findViewById(R.id.id_user_signup_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupActivity.this,CommonWebActivity.class);
                intent.putExtra(CommonWebActivity.WEB_TITLE,"用户注册协议");
                intent.putExtra(CommonWebActivity.WEB_URL,Api.TO_AGREEMENT_URL);
                startActivity(intent);
            }
        });
        findViewById(R.id.id_invitation_rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupActivity.this,CommonWebActivity.class);
                intent.putExtra(CommonWebActivity.WEB_TITLE,"邀请计划");
                intent.putExtra(CommonWebActivity.WEB_URL,Api.TO_AFFILIATE_URL);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds on the map from Api.getArgs, adds the phone, type, captcha answer as a decimal string
     * and the dialog's sign, then posts it. The result is only toasted: a failure neither stops
     * the countdown nor clears isCheckCaptcha.
     */
    void getVerifyCode(String phone,int captchaCode,String sign){
        Map<String,String> map = Api.getArgs();
        map.put("phone",phone);
        map.put("type","signup");
        map.put("captchaCode",captchaCode+"");
        map.put("sign",sign);
        HttpUtil.post(Api.URL_SEND_VERIFY_CODE, map, new HandlerCallback<ResInfo>(ResInfo.class) {
            @Override
            public void onSuccess(ResInfo resInfo) {
                ToastUtil.show(SignupActivity.this,getResources().getString(R.string.verifycode_success));
            }

            @Override
            public void onError(MyException e) {
                ToastUtil.show(SignupActivity.this, getResources().getString(R.string.verifycode_failure)+e.getErrMsg());
            }
        });
    }

    private void register(String username,final String phone,String password,String verifyCode,String inviteCode){
        Map<String,String> map = Api.getArgs();
        map.put("username",username);
        map.put("phone",phone);
        // Only the Md5Util.md5 result goes into the request, never the typed password.
        map.put("password", Md5Util.md5(password));
        map.put("verifyCode",verifyCode);
        // inviteCode comes from a trimmed field, so it is never null; an empty field is sent as an
        // empty value.
        map.put("inviteCode",inviteCode+"");
        HttpUtil.post(Api.URL_SIGNUP, map, new HandlerCallback<ResInfo>(ResInfo.class) {
            @Override
            public void onSuccess(ResInfo resInfo) {
                ToastUtil.show(SignupActivity.this,getResources().getString(R.string.signup_success));
                // Remembers the phone under "phone" in the "sp_name_user" store, and commits
                // before finish closes the screen.
                SpUtil.getSp("sp_name_user").putString("phone", phone).commit();
                finish();
            }

            @Override
            public void onError(MyException e) {
                ToastUtil.show(SignupActivity.this, ""+e.getErrMsg());
            }
        });
    }
}
