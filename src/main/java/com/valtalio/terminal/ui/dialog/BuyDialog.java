/*
 * Shows a purchase form for one product and turns its inputs into a parameter map for the host.
 * onCreateDialog reads the prices, minimum quantity, label, name and hour count from the arguments
 * and fills the form. It then wires listeners that keep the quantity text, num and amount in step.
 * Confirm validates the inputs, hands the map to the OnBuyListener and disables itself until
 * errorHappened is called. When the label is "wuji-static", a platform, an app and an area picked
 * in child dialogs are also required and added to the map.
 */
package com.valtalio.terminal.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.GameListInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.net.ResInfo;
import com.valtalio.terminal.util.StringUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.Map;

public class BuyDialog extends BaseDialogFragment {

    /**
     * Set in onAttach and used only to size the window, so onCreateDialog relies on the fragment
     * already being attached.
     */
    Activity activity;
    /**
     * Unit price chosen in onCreateDialog; every amount is this times the quantity.
     */
    int curPrice;
    /**
     * Minimum quantity from the arguments; both confirm and the area picker reject smaller
     * quantities.
     */
    int minnum;
    /**
     * Last quantity parsed by the quantity watcher; it starts as minnum and is what
     * AreaBindingDialog receives.
     */
    String num = "1";
    /**
     * deviceType, branchId, branchName and areas stay null until the radio group or the binding
     * dialogs fill them, and confirm checks them only for the static label.
     */
    String deviceType;
    String branchId;
    String branchName;
    String areas;
    Button btnGameBinding;
    Button btnAreaBinding;
    TextView tvNameDoublePrompt;
    /**
     * Receives the finished parameter map; if none is set, confirm only disables the button.
     */
    OnBuyListener listener;
    TextView btnConfirm;

    /**
     * The bundle must hold productid, price, dsctPrice, minnum, hasActivity, label, name and hour,
     * all of which onCreateDialog reads.
     */
    public static BuyDialog newInstance(Bundle args) {
        BuyDialog dialog = new BuyDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Total price shown on screen and sent as money; recomputed whenever the quantity text changes
     * to a non-empty value.
     */
    int amount = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_buy, null, false);

        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The window is the display width less 60 pixels, e.g. 1020 on a 1080-pixel display.
        lp.width = activity.getWindowManager().getDefaultDisplay().getWidth() - 60;
        window.setAttributes(lp);

        Bundle args = getArguments();
        final int productid = args.getInt("productid");
        int price = args.getInt("price");
        int dsctPrice = args.getInt("dsctPrice");
        minnum = args.getInt("minnum");
        // Keeps num in step with the starting quantity before the watcher ever fires.
        num = minnum + "";
        int hasActivity = args.getInt("hasActivity");

        String label = args.getString("label");
        String name = args.getString("name");
        int hour = args.getInt("hour");

        // The expiry shown is now plus hour hours in milliseconds, e.g. hour 24 adds 86,400,000
        // ms; multiplying by 3600L makes the product a long, so large hour values do not wrap at
        // int range.
        long time = StringUtil.bigIntAdd(System.currentTimeMillis(), hour * 3600L * 1000L);
        String expire = StringUtil.formatTimestamp(time);

        EditText etExpire = view.findViewById(R.id.id_expire_date);
        etExpire.setText(expire + "");

        tvNameDoublePrompt = view.findViewById(R.id.id_fail_prompt);

        TextView tvCardtype = view.findViewById(R.id.id_card_type);
        tvCardtype.setText(name + "");

        final TextView tvAmount = view.findViewById(R.id.id_sale_amount);
        final EditText etCardname = view.findViewById(R.id.id_edit_cardname);
        final EditText etCardpsd = view.findViewById(R.id.id_edit_cardpsd);

        // Losing focus with a non-empty account name starts a server check of that name, whose
        // error text lands in tvNameDoublePrompt.
        etCardname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!TextUtils.isEmpty(etCardname.getText())) {
                        checkOrdername(etCardname.getText().toString());
                    }
                }
            }
        });

        etCardname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit to the name clears the previous check's message, so it never describes
                // an older value.
                tvNameDoublePrompt.setText("");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });




        // hasActivity equal to 1 selects the discounted price and any other value the list price,
        // e.g. price 10, dsctPrice 8, hasActivity 1 and minnum 5 give curPrice 8 and amount 40.
        if (hasActivity == 1) {
            curPrice = dsctPrice;
        } else {
            curPrice = price;
        }
        amount = minnum * curPrice;
        tvAmount.setText("¥ " + amount + "元");

        final EditText etCardnum = view.findViewById(R.id.id_edit_cardnum);
        // This text is set before the watcher is attached, so the starting amount computed above
        // is not recomputed here.
        etCardnum.setText(minnum + "");

        etCardnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String stringInput = s.toString();
                // Empty text leaves amount and num at their previous values, so clearing the field
                // does not reset the total.
                if (!TextUtils.isEmpty(stringInput)) {
                    int intInput = Integer.valueOf(stringInput);
                    amount = curPrice * intInput;
                    tvAmount.setText("¥ " + amount);

                    num = intInput + "";

                }
            }
        });

        // The minus and plus buttons only rewrite the text, and the quantity watcher then
        // recomputes amount and num, e.g. 5 becomes 4 and with curPrice 8 the amount becomes 32.
        view.findViewById(R.id.id_num_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stringNum = etCardnum.getText().toString();
                if (!TextUtils.isEmpty(stringNum)) {
                    int intNum = Integer.valueOf(stringNum);
                    intNum--;
                    etCardnum.setText(intNum + "");
                }
            }
        });
        view.findViewById(R.id.id_num_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String stringNum = etCardnum.getText().toString();
                if (!TextUtils.isEmpty(stringNum)) {
                    int intNum = Integer.valueOf(stringNum);
                    intNum++;
                    etCardnum.setText(intNum + "");
                }
            }
        });

        view.findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnConfirm = view.findViewById(R.id.id_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order account, password, quantity, minimum quantity; the first
                // failure shows a toast and returns with the button still enabled.
                String cardname = etCardname.getText().toString();
                String cardpsd = etCardpsd.getText().toString();
                String cardnum = etCardnum.getText().toString();
                if (TextUtils.isEmpty(cardname)) {
                    ToastUtil.show(context, "账号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(cardpsd)) {
                    ToastUtil.show(context, "密码不能为空");
                    return;
                }

                if (TextUtils.isEmpty(cardnum)) {
                    ToastUtil.show(context, "数量不能为空");
                    return;
                }

                if (Integer.valueOf(cardnum) < minnum) {
                    ToastUtil.show(context, "购买数量不低于  " + minnum);
                    return;
                }

                // money is the amount last computed by the watcher; it is not recomputed from
                // cardnum here.
                Map<String, String> datas = Api.getArgs();
                datas.put("productid", productid + "");
                datas.put("ordername", cardname);
                datas.put("orderpsd", cardpsd);
                datas.put("num", cardnum + "");
                datas.put("money", amount + "");

                datas.put("label", label + "");

                // 只有静态拨号  才需要 下列参数。
                if (!TextUtils.isEmpty(label) && label.equals("wuji-static")) {

                    // For the static label, platform, app and area must all be chosen, app before
                    // area; a missing one shows a toast and nothing reaches the listener.
                    if (TextUtils.isEmpty(deviceType)) {
                        ToastUtil.show(context, "请选择使用平台");
                        return;
                    }

                    if (TextUtils.isEmpty(branchId)) {
                        ToastUtil.show(context, "请绑定应用");
                        return;
                    }else if (TextUtils.isEmpty(areas)) {
                        ToastUtil.show(context, "请绑定区域");
                        return;
                    }

                    datas.put("branchid", branchId);
                    datas.put("branchname", branchName);
                    datas.put("regionid", areas);
                    datas.put("deviceType", deviceType);

                }
                // Disabling before calling the listener blocks a second submission, and
                // errorHappened is the only method in this class that turns the button back on.
                btnConfirm.setEnabled(false);
                btnConfirm.setClickable(false);
                if (listener != null)
                    listener.onConfirm(datas);
            }
        });


        // The device choice and binding buttons are shown and wired only for the static label;
        // otherwise btnGameBinding and btnAreaBinding stay null.
        if (!TextUtils.isEmpty(label) && label.equals("wuji-static")) {
            view.findViewById(R.id.id_device_layout).setVisibility(View.VISIBLE);
            RadioGroup radioGroup = view.findViewById(R.id.rg_os_type);

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Only the two known radio ids set deviceType; any other id leaves the last
                    // value in place.
                    if (checkedId == R.id.rb_android) {
                        deviceType = "android";
                    } else if (checkedId == R.id.rb_pc) {
                        deviceType = "pc";
                    }
                }
            });

            view.findViewById(R.id.id_static_buy_layout).setVisibility(View.VISIBLE);
            btnGameBinding = view.findViewById(R.id.id_game_binding);
            btnAreaBinding = view.findViewById(R.id.id_area_binding);

            btnGameBinding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameBindingDialog.newInstance().setListener(new GameBindingDialog.OnClickListener() {
                        @Override
                        public void onCallback(GameListInfo.Bean bean) {
                            branchId = bean.branchID;
                            branchName = bean.branchName;

                            // The button shows the part of branchName after '[' up to its last
                            // character, e.g. "Name[Zone]" gives bracketIndex 4, length 10 and the
                            // text "Zone".
                            int bracketIndex = bean.branchName.indexOf('[');
                            int nameLength = bean.branchName.length();

                            btnGameBinding.setText("绑定:" + bean.branchName.substring(bracketIndex + 1, nameLength - 1));

                        }
                    }).show(getChildFragmentManager(), "GameBindingDialog");
                }
            });

            btnAreaBinding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An app must be bound first because branchId is passed to AreaBindingDialog
                    // together with the current quantity num.
                    if (TextUtils.isEmpty(branchId)) {
                        ToastUtil.show(context, "请先绑定应用");
                    }else if (!TextUtils.isEmpty(num) && Integer.valueOf(num)>=minnum){
                        AreaBindingDialog.newInstance(branchId,num).setListener(new AreaBindingDialog.OnClickListener() {
                            @Override
                            public void onCallback(String txt, String areas) {
                                btnAreaBinding.setText("绑定:" + txt);
                                // The callback's second argument is copied into the field that
                                // confirm sends as regionid, while txt is only shown on the
                                // button.
                                BuyDialog.this.areas = areas;
                            }
                        }).show(getChildFragmentManager(), "AreaBindingDialog");

                    }else {
                        ToastUtil.show(context, "固定版5个起卖");
                    }

                }
            });

        }

        return dialog;
    }

    void checkOrdername(String oname) {

        // Success does nothing; only an error writes its message, wrapped in parentheses, into the
        // prompt under the name field.
        String urlCheck = Api.getUrlCheckOrdername(oname);
        HttpUtil.get(urlCheck, new HandlerCallback<ResInfo>(ResInfo.class) {
            @Override
            public void onSuccess(ResInfo resInfo) {
            }

            @Override
            public void onError(MyException e) {
                tvNameDoublePrompt.setText("(" + e.getErrMsg() + ")");
            }
        });

    }

    /**
     * Re-enables confirm after the click handler has disabled it; btnConfirm is assigned in
     * onCreateDialog, so this must not run before the dialog is built.
     */
    public void errorHappened() {
        btnConfirm.setEnabled(true);
        btnConfirm.setClickable(true);
    }

    /**
     * Returns this, so newInstance(...).setListener(...) can be chained before showing.
     */
    public BuyDialog setListener(OnBuyListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The map comes from Api.getArgs with productid, ordername, orderpsd, num, money and label
     * added, plus branchid, branchname, regionid and deviceType for the static label.
     */
    public interface OnBuyListener {
        void onConfirm(Map<String, String> gets);
    }

}
