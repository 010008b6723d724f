/*
 * Shows the logged-in user's account page. loadData fetches a user-center record on every resume
 * and on pull-to-refresh, then stops the refresh spinner in both callbacks. On success it stores
 * the user, the minimum withdrawal amount and the affiliate URL in fields, and renderUI paints
 * them into the views. All clicks go through one onClick switch, which opens other activities,
 * text-entry dialogs or the withdrawal dialog. Successful binding and withdrawal posts call
 * loadData again, so the screen follows the server's state. The invite and withdrawal actions do
 * nothing until a first load has stored the user.
 */
package com.valtalio.terminal.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.TodayInfo;
import com.valtalio.terminal.model.UserCenterInfo;
import com.valtalio.terminal.model.UserEntity;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.net.ResInfo;
import com.valtalio.terminal.ui.SwipeRefreshLayoutCompat;
import com.valtalio.terminal.ui.activity.BindPhoneActivity;
import com.valtalio.terminal.ui.activity.InvitationActivity;
import com.valtalio.terminal.ui.activity.LoginActivity;
import com.valtalio.terminal.ui.activity.RechargeActivity;
import com.valtalio.terminal.ui.activity.RechargeListActivity;
import com.valtalio.terminal.ui.activity.WithdrawListActivity;
import com.valtalio.terminal.ui.dialog.CommonEtDialog;
import com.valtalio.terminal.ui.dialog.ContactDialog;
import com.valtalio.terminal.ui.dialog.InviteOptDialog;
import com.valtalio.terminal.ui.dialog.OptLoadingDialog;
import com.valtalio.terminal.util.PhoneNumberUtils;
import com.valtalio.terminal.util.SpUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.Map;

public class MyCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Attaches an empty argument Bundle, so the fragment carries no per-instance arguments.
     */
    public static MyCenterFragment newInstance() {
        Bundle bundle = new Bundle();
        MyCenterFragment fragment = new MyCenterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Request code used when the recharge screen is started for a result.
     */
    static int REQUEST_CODOE = 1000;
    Activity activity;
    TextView tvAffisTotal, tvUsename, tvPhone, tvLevel, tvExp, tvInvitationToday, tvExpToday, tvAwardToday;
    TextView tvAward, tvAwardRatio, tvAwardTotal, tvAwardCurr, tvAliAccount, tvBalance, tvRCode;
    ProgressBar expProgressBar;
    SwipeRefreshLayoutCompat refreshLayout;
    /**
     * Null until the first successful loadData, and the invite, referrer and withdrawal handlers
     * check for that.
     */
    UserEntity user;
    String affiUrl;
    View layoutLevel;
    /**
     * Set in the same callback as user, so whenever user is non-null this holds the server's
     * minimum for an Alipay withdrawal.
     */
    int minWithDrawAward;

    /**
     * Keeps the host activity so that logout can finish it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        refreshLayout = (SwipeRefreshLayoutCompat) view.findViewById(R.id.id_swipe_layout);
        // Pull-to-refresh reruns loadData, and both of its callbacks clear the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        refreshLayout.setNestedScrollingEnabled(true);

        tvPhone = (TextView) view.findViewById(R.id.id_tv_phone);
        tvUsename = (TextView) view.findViewById(R.id.id_user_name);
        tvAffisTotal = (TextView) view.findViewById(R.id.id_affis_total);
        tvLevel = (TextView) view.findViewById(R.id.now_level);

        expProgressBar = (ProgressBar) view.findViewById(R.id.user_level_progress);
        tvExp = (TextView) view.findViewById(R.id.exp_info);

        tvAward = (TextView) view.findViewById(R.id.id_my_award);
        tvAwardCurr = (TextView) view.findViewById(R.id.id_withdrawal_applying);
        tvAwardTotal = (TextView) view.findViewById(R.id.id_user_award_total);
        tvBalance = (TextView) view.findViewById(R.id.id_user_balance);

        layoutLevel = view.findViewById(R.id.user_level_layout);
        tvAliAccount = (TextView) view.findViewById(R.id.id_alipay_account);
        tvRCode = (TextView) view.findViewById(R.id.id_rcode);
        tvAwardRatio = (TextView) view.findViewById(R.id.id_tv_awardratio);

        tvInvitationToday = (TextView) view.findViewById(R.id.id_invitation_today);
        tvExpToday = (TextView) view.findViewById(R.id.id_exp_today);
        tvAwardToday = (TextView) view.findViewById(R.id.id_award_today);
        // Every clickable area shares this fragment as its listener, and onClick tells them apart
        // by view id.
        view.findViewById(R.id.logout).setOnClickListener(this);

        view.findViewById(R.id.id_enter_recharge_center).setOnClickListener(this);
        view.findViewById(R.id.id_recharge_record).setOnClickListener(this);
        view.findViewById(R.id.id_withdraw_money_record).setOnClickListener(this);
        view.findViewById(R.id.id_gift_for_invitation).setOnClickListener(this);

        view.findViewById(R.id.id_contact_us).setOnClickListener(this);

        view.findViewById(R.id.layout_bind_alipay).setOnClickListener(this);
        view.findViewById(R.id.layout_bind_phone).setOnClickListener(this);
        view.findViewById(R.id.layout_bind_rcode).setOnClickListener(this);
        view.findViewById(R.id.id_right_tv_bar).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the recharge or binding screens shows fresh
        // values.
        loadData();
    }

    /**
     * Wraps the whole string in a monospace span, which callers then overlay with a colour span on
     * part of the text.
     */
    SpannableString getSpan(String str) {
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new TypefaceSpan("monospace"), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Expects data.userInfo and data.todayInfo to be non-null, because their fields are read
     * without checks.
     */
    void renderUI(UserCenterInfo userInfoData) {
        UserEntity userInfo = userInfoData.data.userInfo;
        TodayInfo todayInfo = userInfoData.data.todayInfo;
        // Concatenation turns a null field into the text "null" rather than throwing.
        tvUsename.setText(userInfo.username + "");
        tvPhone.setText(PhoneNumberUtils.hidePhoneNumber(userInfo.phone) + "");
        tvBalance.setText("账户余额(" + userInfo.balance + "元)");
        String levelTitle = "等级:" + "Lv" + userInfo.level;
        SpannableString ss = getSpan(levelTitle);
        // The colour starts at index 3, after the three characters "等级:", so only "Lv<n>" is
        // tinted: level 4 gives "等级:Lv4", and the span over 3..8 takes level 4's colour.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor(getUserLevelColorString(userInfo.level))),
                3, levelTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvLevel.setText(ss);
        String awardRatioTitle = "奖励比率:" + userInfo.awardRatio + "%";
        SpannableString ssAwardRatio = getSpan(awardRatioTitle);
        // Index 5 skips the five characters of "奖励比率:", so only the ratio and the percent sign
        // turn green.
        ssAwardRatio.setSpan(new ForegroundColorSpan(Color.parseColor("#36c845")),
                5, awardRatioTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAwardRatio.setText(ssAwardRatio);
        // expValue is truncated to int for both the text and the bar, and expNext is the bar
        // maximum: 37.8 of 100 shows "37/100" with the bar at 37.
        tvExp.setText((int) userInfo.expValue + "/" + userInfo.expNext);
        expProgressBar.setMax(userInfo.expNext);
        expProgressBar.setProgress((int) userInfo.expValue);
        tvAward.setText(userInfo.award + "");
        tvAwardTotal.setText(userInfo.awardTotal + "");
        // The pending-withdrawal notice appears only for a positive awardCurr, with the amount
        // truncated to whole yuan, and is hidden otherwise.
        if (userInfo.awardCurr > 0) {
            tvAwardCurr.setVisibility(View.VISIBLE);
            tvAwardCurr.setText("您有" + (int) userInfo.awardCurr + "元的提现申请已在处理中...");
        } else {
            tvAwardCurr.setVisibility(View.GONE);
        }

        tvAliAccount.setText(userInfo.accountAli + "");
        tvRCode.setText(userInfo.rCode + "");
        tvAwardToday.setText("今日奖励:" + todayInfo.awardToday);
        tvExpToday.setText("今日积分:" + todayInfo.expToday);
        tvInvitationToday.setText("今日邀请:" + todayInfo.affiUsersToday);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout:
                logout();
                break;
            case R.id.id_enter_recharge_center:
                Intent intent = new Intent(context, RechargeActivity.class);
                // Recharge is the only screen started for a result, under REQUEST_CODOE.
                startActivityForResult(intent, REQUEST_CODOE);
                break;
            case R.id.id_withdraw_money_record:
                Intent intentList = new Intent(context, WithdrawListActivity.class);
                startActivity(intentList);
                break;
            case R.id.id_recharge_record:
                Intent rechargeListIntent = new Intent(context, RechargeListActivity.class);
                startActivity(rechargeListIntent);
                break;
            case R.id.id_gift_for_invitation:
                // Ignored until a load has stored the user. Both extras are built by
                // concatenation, so a null value is passed as "null".
                if (user != null) {
                    Intent intentInvite = new Intent(context, InvitationActivity.class);
                    intentInvite.putExtra("mCode", user.mCode + "");
                    intentInvite.putExtra("affiUrl", affiUrl + "");
                    startActivity(intentInvite);
                }
                break;
            case R.id.id_right_tv_bar:
                showWithdrawal();
                break;
            case R.id.layout_bind_alipay:
                // The dialog's OK callback hands the typed text to bindingAliAccount, which posts
                // it.
                CommonEtDialog.newInstance("绑定支付宝", "请输入支付宝账号")
                        .setListener(new CommonEtDialog.OnClickListener() {
                            @Override
                            public void onOk(String etStr) {
                                bindingAliAccount(etStr);
                            }
                        }).show(getFragmentManager(), "CommonEtDialog");
                break;
            case R.id.layout_bind_phone:
                startActivity(new Intent(context, BindPhoneActivity.class));
                break;
            case R.id.layout_bind_rcode:
                // A referrer can be bound only once: if the loaded user already has an rCode, a
                // toast is shown and the dialog never opens. With no user loaded yet, the dialog
                // is still shown.
                if (user != null && !TextUtils.isEmpty(user.rCode)) {
                    ToastUtil.show(context, "您已绑定过推荐人啦!");
                    return;
                }

                CommonEtDialog.newInstance("绑定推荐人", "请输入推荐人邀请码")
                        .setListener(new CommonEtDialog.OnClickListener() {
                            @Override
                            public void onOk(String etStr) {
                                bindingRCode(etStr);
                            }
                        }).show(getFragmentManager(), "CommonEtDialog");
                break;
            case R.id.id_contact_us:
                ContactDialog.getDialog(context).contactUs();
                break;
        }
    }

    void loadData() {
        HttpUtil.get(Api.getMycenterInfo(), new HandlerCallback<UserCenterInfo>(UserCenterInfo.class) {
            @Override
            public void onSuccess(UserCenterInfo userInfoData) {
                // All three fields are stored before renderUI runs, so the click handlers always
                // see the values that were just rendered.
                refreshLayout.setRefreshing(false);
                user = userInfoData.data.userInfo;
                minWithDrawAward = userInfoData.data.minWithDrawAward;
                affiUrl = userInfoData.data.affiUrl;
                renderUI(userInfoData);
            }

            @Override
            public void onError(MyException e) {
                refreshLayout.setRefreshing(false);
                checkException(e);
            }
        });
    }

    /**
     * Clears the stored password and session id and sets isLogin to false in one apply. It then
     * opens the login screen and finishes the host activity so this screen cannot be returned to.
     */
    void logout() {
        SpUtil.getSp("sp_name_user").putString("password", "").putBoolen("isLogin", false).putString("sessid", "").apply();
        startActivity(new Intent(context, LoginActivity.class));
        activity.finish();
    }

    /**
     * Does nothing before the first load. The dialog is built from the user's awardCurr and Alipay
     * account, and each option is checked against the stored user before withdraw is called.
     */
    void showWithdrawal() {
        if (user == null) {
            return;
        }
        InviteOptDialog.newInstance(user.awardCurr, user.accountAli)
                .setListener(new InviteOptDialog.OnClickListener() {
                    @Override
                    public void transToBalance() {
                        // Transfer to balance is silently ignored unless award is positive.
                        if (user.award <= 0){
                            return;
                        } else {
                            withdraw("balance");
                        }

                    }

                    @Override
                    public void transToAlipay() {
                        // An Alipay withdrawal needs award of at least minWithDrawAward, then a
                        // bound account. With a minimum of 10 and an award of 8, only the minimum
                        // toast appears.
                        if (user.award < minWithDrawAward) {
                            ToastUtil.show(context, " 最低提取金额不得低于¥" + minWithDrawAward);
                        } else {
                            if (TextUtils.isEmpty(user.accountAli)) {
                                ToastUtil.show(context, "请先绑定支付宝");
                            } else {
                                withdraw("alipay");
                            }
                        }
                    }
                }).show(getFragmentManager(), "InviteOptDialog");
    }

    /**
     * On success the new account is written into the view straight away, and loadData then
     * refreshes everything. On failure the server's message is shown and nothing reloads.
     */
    void bindingAliAccount(final String account) {
        final Map<String, String> args = Api.getArgs();
        args.put("account", account);
        HttpUtil.post(Api.URL_BINDING_ALIPAY, args, new HandlerCallback<ResInfo>(ResInfo.class) {
            @Override
            public void onSuccess(ResInfo t) {
                ToastUtil.show(context, "绑定成功");
                tvAliAccount.setText(account + "");
                loadData();
            }

            @Override
            public void onError(MyException e) {
                ToastUtil.show(context, "绑定失败:" + e.getErrMsg());
            }
        });
    }

    /**
     * Same flow as bindingAliAccount, but it posts the referrer code and updates the referrer
     * view.
     */
    void bindingRCode(final String code) {
        final Map<String, String> args = Api.getArgs();
        args.put("code", code);
        HttpUtil.post(Api.URL_BINDING_RCODE, args, new HandlerCallback<ResInfo>(ResInfo.class) {
            @Override
            public void onSuccess(ResInfo t) {
                ToastUtil.show(context, "绑定成功");
                tvRCode.setText(code);
                loadData();
            }

            @Override
            public void onError(MyException e) {
                ToastUtil.show(context, "绑定失败:" + e.getErrMsg());
            }
        });
    }

    /**
     * distPath is "balance" or "alipay", as chosen in showWithdrawal. The loading dialog is shown
     * before the post: success switches it to its completed state and reloads, and an error
     * dismisses it before checkException runs.
     */
    void withdraw(String distPath) {
        final OptLoadingDialog loadingDialog = OptLoadingDialog.newInstance(getResources().getString(R.string.requesting_msg), getResources().getString(R.string.withdraw_success));
        loadingDialog.show(getFragmentManager(), "OptLoadingDialog");

        final Map<String, String> args = Api.getArgs();
        args.put("distPath", distPath);
        HttpUtil.post(Api.URL_HANDLE_WITHDRAW, args, new HandlerCallback<ResInfo>(ResInfo.class) {
            @Override
            public void onSuccess(ResInfo t) {
                loadingDialog.loadingComplete();
                loadData();
            }

            @Override
            public void onError(MyException e) {
                loadingDialog.dismiss();
                checkException(e);
            }
        });
    }

    /**
     * Levels of 1 or below, including zero and negatives, share the first colour. Levels 2 to 10
     * each get an explicit value, with 7 and 8 sharing one. Anything above 10 falls to the final
     * default.
     */
    public static String getUserLevelColorString(int level) {
        if (level <= 1) {
            return "#99ccff";
        } else if (level == 2) {
            return "#66b3ff";
        } else if (level == 3) {
            return "#ffcf24";
        } else if (level == 4) {
            return "#ffa929";
        } else if (level == 5) {
            return "#ff5297";
        } else if (level == 6) {
            return "#fd5d5d";
        } else if (level == 7) {
            return "#b45dfd";
        } else if (level == 8) {
            return "#b45dfd";
        } else if (level == 9) {
            return "#8855ff";
        } else if (level == 10) {
            return "#f7353e";
        } else {
            return "#f9f9f9";
        }
    }

}
