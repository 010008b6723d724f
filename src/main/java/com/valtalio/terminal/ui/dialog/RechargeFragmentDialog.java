package com.valtalio.terminal.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valtalio.terminal.R;
import com.valtalio.terminal.common.Constant;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.RechargeInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.util.DeviceUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.Map;

/**
 * Pays a recharge. It shows the amount from its arguments, asks the server for an order of the
 * chosen type and hands that order to WeChat Pay or Alipay.
 */
public class RechargeFragmentDialog extends BaseDialogFragment {

    /**
     * Pay types as the server and RechargeListActivity spell them.
     */
    static final String TYPE_WXPAY = "wxpay";
    static final String TYPE_ALIPAY = "alipay";

    /**
     * Alipay's resultStatus for a paid order.
     */
    static final String ALIPAY_PAID = "9000";

    Activity activity;
    String money;
    String payType = TYPE_WXPAY;
    TextView btnPay;

    public static RechargeFragmentDialog newInstance(Bundle args) {
        RechargeFragmentDialog dialog = new RechargeFragmentDialog();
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

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_recharge, null, false);

        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = DeviceUtil.getScreenWidth(activity);
        window.setAttributes(lp);

        Bundle args = getArguments();
        money = args.getString("pay_money");

        ((TextView) view.findViewById(R.id.id_recharge_money)).setText("¥ " + money + "元");

        RadioGroup rgPayType = view.findViewById(R.id.id_recharge_pay_type);
        rgPayType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.id_rb_alipay) {
                    payType = TYPE_ALIPAY;
                } else if (checkedId == R.id.id_rb_wxpay) {
                    payType = TYPE_WXPAY;
                }
            }
        });

        view.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnPay = view.findViewById(R.id.id_btn_pay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPositive(money)) {
                    ToastUtil.show(context, "请选择充值金额");
                    return;
                }
                // Off until this attempt ends, so one tap makes one order.
                btnPay.setEnabled(false);
                requestOrder(payType);
            }
        });

        return dialog;
    }

    void requestOrder(final String type) {
        Map<String, String> datas = Api.getArgs();
        datas.put("money", money);
        datas.put("type", type);
        HttpUtil.post(Api.URL_GET_RECHARGE_ORDER, datas, new HandlerCallback<RechargeInfo>(RechargeInfo.class) {
            @Override
            public void onSuccess(RechargeInfo info) {
                RechargeInfo.Item order = info != null ? info.getData() : null;
                if (order == null) {
                    ToastUtil.show(context, "下单失败，请重试");
                    btnPay.setEnabled(true);
                    return;
                }
                if (TYPE_ALIPAY.equals(type)) {
                    toAlipay(order);
                } else {
                    toWxpay(order);
                }
            }

            @Override
            public void onError(MyException e) {
                ToastUtil.show(context, e.getErrMsg() + "");
                btnPay.setEnabled(true);
                checkException(e);
            }
        });
    }

    /**
     * Hands the order to the WeChat app. WeChat reports the outcome itself; a request it did not
     * take leaves the order unpaid.
     */
    void toWxpay(RechargeInfo.Item order) {
        Constant.WX_APP_ID = order.appid;
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID);
        api.registerApp(Constant.WX_APP_ID);

        PayReq req = new PayReq();
        req.appId = order.appid;
        req.partnerId = order.partnerid;
        req.prepayId = order.prepayid;
        req.packageValue = order.packagevalue;
        req.nonceStr = order.noncestr;
        req.timeStamp = order.timestamp;
        req.sign = order.sign;

        if (api.sendReq(req)) {
            dismissAllowingStateLoss();
        } else {
            ToastUtil.show(context, "支付未完成：无法打开微信，请确认已安装微信");
            btnPay.setEnabled(true);
        }
    }

    /**
     * payV2 blocks until Alipay answers, so it runs on its own thread and the result comes back
     * to the main thread.
     */
    void toAlipay(RechargeInfo.Item order) {
        final String orderInfo = order.ali_sign;
        final PayTask payTask = new PayTask(activity);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onAlipayResult(result);
                    }
                });
            }
        }).start();
    }

    void onAlipayResult(Map<String, String> result) {
        String status = result != null ? result.get("resultStatus") : null;
        if (ALIPAY_PAID.equals(status)) {
            ToastUtil.show(context, "支付成功");
            dismissAllowingStateLoss();
            return;
        }
        String memo = result != null ? result.get("memo") : null;
        ToastUtil.show(context, TextUtils.isEmpty(memo) ? "支付未完成" : "支付未完成：" + memo);
        btnPay.setEnabled(true);
    }

    static boolean isPositive(String money) {
        try {
            return money != null && Float.parseFloat(money) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
