/*
 * Shows a bottom sheet that pays a recharge of the amount passed as "pay_money". The radio group
 * sets payType, and the pay button calls requestOrder, which posts the amount and type to the
 * server; the order in the reply goes to toWxpay or toAlipay by the type captured when the request
 * went out. The dialog dismisses itself once WeChat takes the request or Alipay answers "9000";
 * otherwise it shows a toast and stays open so the user can pay again.
 */
package com.valtalio.terminal.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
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
 * Pays a recharge: asks the server for an order of the chosen type and hands it to WeChat Pay or
 * Alipay.
 */
public class RechargeFragmentDialog extends BaseDialogFragment {

    /**
     * Kept from onAttach; used for the screen width and for Alipay's PayTask.
     */
    Activity activity;
    String money;
    /**
     * Channel sent to the server, "wxpay" until the Alipay button is checked.
     */
    String payType = "wxpay";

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
        // Full screen width, so the sheet spans the bottom edge.
        lp.width = DeviceUtil.getScreenWidth(activity);
        window.setAttributes(lp);

        // Sent unchanged as the order amount and shown in the title; "30" shows as "¥ 30元".
        money = getArguments().getString("pay_money");
        ((TextView) view.findViewById(R.id.id_recharge_money)).setText("¥ " + money + "元");

        RadioGroup rgPayType = view.findViewById(R.id.id_recharge_pay_type);
        rgPayType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any button other than the Alipay one selects WeChat Pay.
                payType = checkedId == R.id.id_rb_alipay ? "alipay" : "wxpay";
            }
        });

        view.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.findViewById(R.id.id_btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOrder(payType);
            }
        });

        return dialog;
    }

    /**
     * type is captured at call time, so the reply is routed by the channel chosen when the request
     * went out, even if the user switched since.
     */
    void requestOrder(final String type) {
        Map<String, String> datas = Api.getArgs();
        datas.put("money", money);
        datas.put("type", type);
        HttpUtil.post(Api.URL_GET_RECHARGE_ORDER, datas, new HandlerCallback<RechargeInfo>(RechargeInfo.class) {
            @Override
            public void onSuccess(RechargeInfo info) {
                if ("alipay".equals(type)) {
                    toAlipay(info.getData());
                } else {
                    toWxpay(info.getData());
                }
            }

            @Override
            public void onError(MyException e) {
                ToastUtil.show(context, e.getErrMsg() + "");
                checkException(e);
            }
        });
    }

    /**
     * WeChat reports the outcome itself; a request it did not take leaves the order unpaid.
     */
    void toWxpay(RechargeInfo.Item order) {
        // Stored before createWXAPI, which is built with the app id taken from this order.
        Constant.WX_APP_ID = order.appid;
        IWXAPI api = WXAPIFactory.createWXAPI(context, Constant.WX_APP_ID);

        PayReq req = new PayReq();
        req.appId = order.appid;
        req.partnerId = order.partnerid;
        req.prepayId = order.prepayid;
        req.packageValue = order.packagevalue;
        req.nonceStr = order.noncestr;
        req.timeStamp = order.timestamp;
        req.sign = order.sign;

        // When sendReq returns false the dialog stays open so the user can try again.
        if (api.sendReq(req)) {
            dismiss();
        } else {
            ToastUtil.show(context, "支付未完成：无法打开微信");
        }
    }

    /**
     * payV2 blocks until Alipay answers, so it runs on its own thread.
     */
    void toAlipay(final RechargeInfo.Item order) {
        final PayTask payTask = new PayTask(activity);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; the result is then read on the main thread, where
                // toasts and dismiss must run.
                final Map<String, String> result = payTask.payV2(order.ali_sign, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only "9000" closes the dialog with a success toast; any other status
                        // shows the memo and keeps it open.
                        if ("9000".equals(result.get("resultStatus"))) {
                            ToastUtil.show(context, "支付成功");
                            dismiss();
                        } else {
                            ToastUtil.show(context, "支付未完成：" + result.get("memo"));
                        }
                    }
                });
            }
        }).start();
    }
}
