/*
 * Shows the signed-in user's account screen and sends every tappable row through one click
 * handler. onCreateView inflates the layout, keeps references to the profile text views and
 * progress bar, and registers this fragment as the listener for the logout, recharge, recharge
 * record, contact, account binding and phone binding rows. onClick picks an action by view id:
 * most rows open another activity or dialog, logout clears the stored login and leaves the host
 * activity, and the binding dialog feeds its input to bindingAliAccount, which posts it and writes
 * the account into tvAliAccount on success.
 */
package com.valtalio.terminal.ui.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.net.ResInfo;
import com.valtalio.terminal.ui.activity.BindPhoneActivity;
import com.valtalio.terminal.ui.activity.LoginActivity;
import com.valtalio.terminal.ui.activity.RechargeActivity;
import com.valtalio.terminal.ui.activity.RechargeListActivity;
import com.valtalio.terminal.ui.dialog.CommonEtDialog;
import com.valtalio.terminal.ui.dialog.ContactDialog;
import com.valtalio.terminal.ui.fragment.BaseFragment;
import com.valtalio.terminal.util.SpUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.Map;

public class TmpCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code sent with the recharge launch so that result can be told apart from other
     * requests this fragment makes.
     */
    static int REQUEST_CODOE = 1000;

    /**
     * Host activity stored in onAttach; logout calls finish on it.
     */
    Activity activity;

    TextView tvPhone, tvUsename, tvLevel, tvExp, tvBalance;

    ProgressBar expProgressBar;

    TextView tvAliAccount;

    View layoutLevel;



    public static TmpCenterFragment newInstance() {
        Bundle args = new Bundle();
        TmpCenterFragment fragment = new TmpCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tmp_mine, container, false);

        tvPhone = view.findViewById(R.id.id_tv_phone);
        tvUsename = view.findViewById(R.id.id_user_name);
        tvLevel = view.findViewById(R.id.now_level);
        expProgressBar = view.findViewById(R.id.user_level_progress);
        // The bar starts at a fixed 40 out of 100, and 100 is also the ProgressBar default
        // maximum, so the order of these two calls does not change what is drawn.
        expProgressBar.setProgress(40);
        expProgressBar.setMax(100);
        tvExp = view.findViewById(R.id.exp_info);
        tvBalance = view.findViewById(R.id.id_user_balance);
        layoutLevel = view.findViewById(R.id.user_level_layout);
        tvAliAccount = view.findViewById(R.id.id_alipay_account);

        View tvLogout = view.findViewById(R.id.logout);
        tvLogout.setOnClickListener(this);
        View tvRecharge = view.findViewById(R.id.id_enter_recharge_center);
        tvRecharge.setOnClickListener(this);
        View tvRecharList = view.findViewById(R.id.id_recharge_record);
        tvRecharList.setOnClickListener(this);
        View tvContact = view.findViewById(R.id.id_contact_us);
        tvContact.setOnClickListener(this);

        View layoutBindAlipay = view.findViewById(R.id.layout_bind_alipay);
        layoutBindAlipay.setOnClickListener(this);

        View tvBindPhone = view.findViewById(R.id.layout_bind_phone);
        tvBindPhone.setOnClickListener(this);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Picks the action by the clicked view's id; an id not listed here does nothing.
        switch (view.getId()) {
            case R.id.logout://退出登录
                logout();
                break;
            case R.id.id_enter_recharge_center://充值
                // Launched through the fragment with REQUEST_CODOE, so the result is delivered to
                // this fragment and not only to the host activity.
                startActivityForResult(new Intent(context, RechargeActivity.class), REQUEST_CODOE);
                break;
            case R.id.id_recharge_record://充值记录
                startActivity(new Intent(context, RechargeListActivity.class));
                break;
            case R.id.id_contact_us://联系客服
                ContactDialog.getDialog(context).contactUs();
                break;
            case R.id.layout_bind_alipay:
                // Opens a one-field input dialog; the text confirmed with OK goes to
                // bindingAliAccount, and the dialog is shown through this fragment's manager under
                // the tag "CommonEtDialog".
                CommonEtDialog.newInstance("绑定微信", "请输入微信账号")
                        .setListener(new CommonEtDialog.OnClickListener() {
                            @Override
                            public void onOk(String account) {
                                bindingAliAccount(account);
                            }
                        })
                        .show(getFragmentManager(), "CommonEtDialog");
                break;
            case R.id.layout_bind_phone:
                startActivity(new Intent(context, BindPhoneActivity.class));
                break;
        }
    }

    /**
     * Sets the saved password and session id to empty strings and isLogin to false in the
     * "sp_name_user" store before the login screen opens, so that screen starts with no saved
     * session.
     */
    void logout() {
        SpUtil.getSp("sp_name_user")
                .putString("password", "")
                .putBoolen("isLogin", false)
                .putString("sessid", "")
                .apply();
        startActivity(new Intent(context, LoginActivity.class));
        // Finishing the host takes it off the back stack, so pressing back on the login screen
        // does not return to this account page.
        activity.finish();
    }




    /**
     * Adds the entered account to the common request arguments from Api.getArgs() and posts them;
     * the account is final so the success callback can display it.
     */
    void bindingAliAccount(final String account) {
        Map<String, String> args = Api.getArgs();
        args.put("account", account);
        HttpUtil.post(Api.URL_BINDING_ALIPAY, args, new HandlerCallback<ResInfo>(ResInfo.class) {
            @Override
            public void onSuccess(ResInfo responEntity) {
                ToastUtil.show(context, "绑定成功");
                // The label changes only after the server accepts the binding, so a failed request
                // leaves the previous text in place.
                tvAliAccount.setText("" + account);
            }

            @Override
            public void onError(MyException e) {
                // The failure toast appends the message carried by the exception.
                ToastUtil.show(context, "绑定失败:" + e.getErrMsg());
            }
        });
    }


}
