/*
 * Shows a centred renewal dialog for one card order and builds the renewal request. onCreateDialog
 * reads the order's quantity, end time, label and names from the arguments, then loadProducts
 * fills the radio group. Checking a product or changing the quantity calls requestAmount, which
 * stores the server's price in amount and shows it. Confirm checks the choice and quantity, fills
 * the map and passes it to the listener, then stays disabled until the owner calls errorHappened;
 * without a listener the tap only disables the button.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.ProductInfo;
import com.valtalio.terminal.model.RenewAmountInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.util.StringUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.Map;

/**
 * Renewal dialog for one card order. The user picks a product of the card's label and a quantity;
 * the server prices each choice, and confirm hands the filled request map to OnRenewListener.
 */
public class RenewDialog extends BaseDialogFragment {

    /**
     * Kept from onAttach for the window width.
     */
    Activity activity;
    String label;
    String ordername;
    /**
     * orinum and oriendtime are the order's current quantity and end time, sent with every price
     * request.
     */
    int orinum;
    long oriendtime;
    /**
     * Product of the checked button, null until one is checked; confirm refuses and requestAmount
     * returns while it is null.
     */
    ProductInfo.Item curProduct;
    RadioGroup rgProducts;
    EditText etCardnum;
    TextView tvAmount;
    TextView btnConfirm;
    OnRenewListener listener;

    /**
     * Price of the current choice and quantity, as the server last gave it.
     */
    int amount = 0;

    public static RenewDialog newInstance(Bundle args) {
        RenewDialog dialog = new RenewDialog();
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

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_renew, null, false);

        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A touch outside does not cancel the dialog; the cancel button dismisses it.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Screen width less 60 px, leaving a margin beside the centred window.
        lp.width = activity.getWindowManager().getDefaultDisplay().getWidth() - 60;
        window.setAttributes(lp);

        Bundle args = getArguments();
        orinum = args.getInt("num");
        oriendtime = args.getLong("endtime");
        label = args.getString("label");
        ordername = args.getString("ordername");
        String labelName = args.getString("labelName");

        ((TextView) view.findViewById(R.id.id_renew_ordername)).setText(ordername + "");
        ((TextView) view.findViewById(R.id.id_renew_label_name)).setText(labelName + "");
        ((TextView) view.findViewById(R.id.id_renew_endtime)).setText(StringUtil.formatTimestamp(oriendtime));

        tvAmount = view.findViewById(R.id.id_renew_amount);

        rgProducts = view.findViewById(R.id.id_renew_products);
        rgProducts.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The button's tag holds its ProductInfo.Item, set in loadProducts; the null check
                // skips ids with no matching view.
                View checked = group.findViewById(checkedId);
                if (checked != null) {
                    curProduct = (ProductInfo.Item) checked.getTag();
                    requestAmount();
                }
            }
        });

        etCardnum = view.findViewById(R.id.id_edit_cardnum);
        // Set before the watcher is added, so filling in the order's quantity sends no price
        // request.
        etCardnum.setText(orinum + "");
        etCardnum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, typed or from the buttons, asks for a new price; requestAmount
                // returns early when no product is checked or the quantity is below 1.
                requestAmount();
            }
        });

        // The minus and plus buttons only rewrite the text; the watcher then asks for the price.
        view.findViewById(R.id.id_num_decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minus button stops at 1: from 2 it writes 1, and at 1 or an empty field it
                // does nothing.
                if (readNum() > 1) {
                    etCardnum.setText((readNum() - 1) + "");
                }
            }
        });
        view.findViewById(R.id.id_num_increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field reads as 0, so plus then writes 1.
                etCardnum.setText((readNum() + 1) + "");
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
                if (curProduct == null) {
                    ToastUtil.show(context, "请选择续费时长");
                    return;
                }
                // readNum gives 0 for an empty field, which the check below refuses.
                int num = readNum();
                if (num < 1) {
                    ToastUtil.show(context, "数量不能为空");
                    return;
                }

                Map<String, String> datas = Api.getArgs();
                datas.put("ordername", ordername);
                datas.put("label", label);
                datas.put("productid", curProduct.productid + "");
                datas.put("hour", curProduct.hour + "");
                datas.put("num", num + "");
                // The last price the server gave, still 0 if no price reply has arrived.
                datas.put("money", amount + "");

                // Stays off until errorHappened(), so a second tap cannot submit again.
                btnConfirm.setEnabled(false);
                btnConfirm.setClickable(false);
                if (listener != null)
                    listener.onConfirm(datas);
            }
        });

        loadProducts();

        return dialog;
    }

    /**
     * Fills the radio group with the products of the card's label, one button each.
     */
    void loadProducts() {
        HttpUtil.get(Api.getUrlProductLabel(label), new HandlerCallback<ProductInfo>(ProductInfo.class) {
            @Override
            public void onSuccess(ProductInfo info) {
                for (ProductInfo.Item item : info.getData().getList()) {
                    RadioButton rb = new RadioButton(context);
                    // RadioGroup tracks the checked button by id, so each generated button needs
                    // its own id; the tag set next carries the item back to the checked listener.
                    rb.setId(View.generateViewId());
                    rb.setText(item.name + "");
                    rb.setTag(item);
                    rgProducts.addView(rb);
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
     * Asks the server for the price of the current product and quantity.
     */
    void requestAmount() {
        int num = readNum();
        if (curProduct == null || num < 1) {
            return;
        }
        // The URL carries the label, the product's hour count, the new quantity, and the order's
        // current quantity and end time.
        String url = Api.getUrlRenewAmount(label, curProduct.hour, num, orinum, oriendtime);
        HttpUtil.get(url, new HandlerCallback<RenewAmountInfo>(RenewAmountInfo.class) {
            @Override
            public void onSuccess(RenewAmountInfo info) {
                // Kept for the confirm map as well as shown.
                amount = info.data.money;
                tvAmount.setText("¥ " + amount + "元");
            }

            @Override
            public void onError(MyException e) {
                ToastUtil.show(context, e.getErrMsg() + "");
                checkException(e);
            }
        });
    }

    /**
     * The typed quantity, 0 when the field is empty.
     */
    int readNum() {
        String text = etCardnum.getText().toString();
        return TextUtils.isEmpty(text) ? 0 : Integer.valueOf(text);
    }

    /**
     * The owner calls this after a refused renewal to re-enable the confirm button.
     */
    public void errorHappened() {
        // Undoes both calls made when confirm was tapped.
        btnConfirm.setEnabled(true);
        btnConfirm.setClickable(true);
    }

    public RenewDialog setListener(OnRenewListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnRenewListener {
        void onConfirm(Map<String, String> gets);
    }

}
