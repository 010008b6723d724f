/*
 * Recharge screen that shows the user's balance and lets them pick one of six preset amounts
 * loaded from the server, or type their own, before opening a payment dialog. The balance is
 * fetched again on every resume; the presets are fetched once in onCreate. Tapping a tile
 * highlights it and stores its amount in currMoney. Typing stores the amount in currMoney and a
 * point count (amount × 10) in currPointNum. The pay button hands both strings to
 * RechargeFragmentDialog, and it is enabled or disabled by the agreement checkbox.
 */
package com.valtalio.terminal.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.BalanceInfo;
import com.valtalio.terminal.model.PayMoneyItemInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.ui.dialog.RechargeFragmentDialog;
import com.valtalio.terminal.util.StatusBarUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Lower bound for typed amounts: onTextChanged replaces anything below 1 with "1".
     */
    public static final int MIN_COUNT = 1;//最小充值1元
    public static final int MAX_COUNT = 20000;//最大充值20000元

    private RelativeLayout mLayoutRecharge1;
    private RelativeLayout mLayoutRecharge2;
    private RelativeLayout mLayoutRecharge3;
    private RelativeLayout mLayoutRecharge4;
    private RelativeLayout mLayoutRecharge5;
    private RelativeLayout mLayoutRecharge6;

    private TextView mTxtUserBalance;
    private TextView mTxtUserAmount;

    DecimalFormat df = new DecimalFormat("#0.00");//保留两位小数

    /**
     * The six preset tiles in display order. Position i matches moneyList[i] and itemList[i], so a
     * tile, its label and its amount share one index.
     */
    private List<RelativeLayout> mRechargeViewList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        StatusBarUtil.setDefaultStateBar(this, R.color.colorPrimary);
        findViewById(R.id.id_layout_return_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.textview_toolbar_title);
        title.setText("充值中心");

        rechargeLayout = findViewById(R.id.recharge_layout);
        mTxtUserBalance = findViewById(R.id.id_text_balance);
        mTxtUserAmount = findViewById(R.id.id_text_recharge_amount);
        moreMoney = findViewById(R.id.more_money);
        mLayoutRecharge1 = findViewById(R.id.id_layout_recharge_money1);
        mLayoutRecharge2 = findViewById(R.id.id_layout_recharge_money2);
        mLayoutRecharge3 = findViewById(R.id.id_layout_recharge_money3);
        mLayoutRecharge4 = findViewById(R.id.id_layout_recharge_money4);
        mLayoutRecharge5 = findViewById(R.id.id_layout_recharge_money5);
        mLayoutRecharge6 = findViewById(R.id.id_layout_recharge_money6);

        // Order matters because setRechargeFocusChanged and setMoreRechargeFocus walk this list to
        // restyle every tile.
        mRechargeViewList.add(mLayoutRecharge1);
        mRechargeViewList.add(mLayoutRecharge2);
        mRechargeViewList.add(mLayoutRecharge3);
        mRechargeViewList.add(mLayoutRecharge4);
        mRechargeViewList.add(mLayoutRecharge5);
        mRechargeViewList.add(mLayoutRecharge6);

        // All six tiles and the agreement link share the onClick switch below.
        mLayoutRecharge1.setOnClickListener(this);
        mLayoutRecharge2.setOnClickListener(this);
        mLayoutRecharge3.setOnClickListener(this);
        mLayoutRecharge4.setOnClickListener(this);
        mLayoutRecharge5.setOnClickListener(this);
        mLayoutRecharge6.setOnClickListener(this);

        findViewById(R.id.id_user_recharge_agreement).setOnClickListener(this);

        //充值金额选项
        moneyList = new ArrayList<>();
        // Labels must be added in tile order, because requestMoneyItem writes item i's amount into
        // moneyList[i].
        moneyList.add((TextView) findViewById(R.id.id_money1));
        moneyList.add((TextView) findViewById(R.id.id_money2));
        moneyList.add((TextView) findViewById(R.id.id_money3));
        moneyList.add((TextView) findViewById(R.id.id_money4));
        moneyList.add((TextView) findViewById(R.id.id_money5));
        moneyList.add((TextView) findViewById(R.id.id_money6));

        // Declared final so the checkbox listener below can enable and disable it.
        final Button toPay = findViewById(R.id.id_btn_to_recharge);
        toPay.setOnClickListener(new View.OnClickListener() {
            //支付充值
            @Override
            public void onClick(View view) {
                // Both values are read at click time. currMoney is the last preset tapped or amount
                // typed; currPointNum changes only with a typed amount. Both are "0" before that.
                Bundle data = new Bundle();
                data.putString("pay_money", currMoney);
                data.putString("pay_point_num", currPointNum);
                RechargeFragmentDialog rechargeFragmentDialog = RechargeFragmentDialog.newInstance(data);
                rechargeFragmentDialog.show(getSupportFragmentManager(),
                        "RechargeDialog");
            }
        });

        // Gaining focus removes every tile highlight. Losing focus clears the typed text; tile
        // taps cause this through clearFocus().
        moreMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    setMoreRechargeFocus();
                } else {

                    // This fires onTextChanged with an empty string, which returns early, so the
                    // preset amount a tile tap just stored stays in currMoney.
                    moreMoney.setText("");
                }
            }
        });

        moreMoney.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field, not charSequence. Empty text returns at once and leaves the
                // stored amount as it was.
                String moneyCount = moreMoney.getText().toString().trim();
                if (moneyCount.isEmpty()) return;
                Float money = Float.valueOf(moneyCount);
                // For example, typing "0" parses to 0.0, which is below 1, so the user sees a
                // toast and the text becomes "1" with the cursor at the end. That setText runs
                // this watcher again with "1", which passes and is stored.
                if (money < MIN_COUNT) {
                    ToastUtil.show(RechargeActivity.this, "充值最小值为1");
                    moreMoney.setText(String.valueOf(MIN_COUNT));
                    moreMoney.setSelection(moreMoney.getText().length());
                } else {
                    setRechargeMoneySelf(moneyCount);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //充值协议同意
        agreeRecharge = findViewById(R.id.agree_recharge);

        // The pay button is usable only while the agreement is checked. Its background switches
        // between blue (enabled) and grey (disabled).
        agreeRecharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    toPay.setBackground(getResources().getDrawable(R.drawable.btn_blue1));
                    toPay.setEnabled(true);
                } else {
                    toPay.setBackground(getResources().getDrawable(R.drawable.btn_grey1));
                    toPay.setEnabled(false);
                }
            }
        });

        // Asynchronous; presets and the default selection appear only when it succeeds.
        requestMoneyItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including coming back from the agreement page,
        // so the balance shown is refreshed each time.
        loadBalance();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set with no condition, so the caller receives RESULT_OK whatever happened on this
        // screen.
        setResult(RESULT_OK);
    }

    void loadBalance() {
        HttpUtil.get(Api.getUrlGetBalance(), new HandlerCallback<BalanceInfo>(BalanceInfo.class) {
            @Override
            public void onSuccess(BalanceInfo balanceInfo) {
                // A null data block or an error leaves the previous balance text unchanged. For
                // example, balance 12.5 shows as "¥12.5元".
                if (balanceInfo.data != null)
                    mTxtUserBalance.setText("\u00a5" + balanceInfo.data.balance + "元");
            }

            @Override
            public void onError(MyException e) {

            }
        });
    }

    private LinearLayout rechargeLayout;

    String currMoney = "0";
    String currPointNum = "0";

    /**
     * Null until requestMoneyItem succeeds; setRechargeMoney checks for this before indexing.
     */
    List<PayMoneyItemInfo.Item> itemList;
    List<TextView> moneyList;
    private EditText moreMoney;
    private CheckBox agreeRecharge;

    /**
     * On success, tile 1 is highlighted and selected as the default amount, and the first six
     * items label the tiles. For example, money "50" shows as "50元".
     */
    void requestMoneyItem() {
        HttpUtil.get(Api.URL_GET_RECHARGE_AMOUNT, new HandlerCallback<PayMoneyItemInfo>(PayMoneyItemInfo.class) {
            @Override
            public void onSuccess(PayMoneyItemInfo info) {
                itemList = info.getData();
                setRechargeFocusChanged(mLayoutRecharge1);
                setRechargeMoney(0);
                for (int i = 0; i < 6; i++) {
                    PayMoneyItemInfo.Item item = itemList.get(i);
                    moneyList.get(i).setText(item.money + "元");
                }
            }

            @Override
            public void onError(MyException e) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each tile case highlights that tile and takes the amount at the matching index (tile 1 →
        // index 0). It then clears focus from the custom-amount field, whose listener empties the
        // typed text.
        switch (view.getId()) {
            case R.id.id_layout_recharge_money1:
                setRechargeFocusChanged(mLayoutRecharge1);
                setRechargeMoney(0);
                moreMoney.clearFocus();
                break;
            case R.id.id_layout_recharge_money2:
                setRechargeFocusChanged(mLayoutRecharge2);
                setRechargeMoney(1);
                moreMoney.clearFocus();
                break;
            case R.id.id_layout_recharge_money3:
                setRechargeFocusChanged(mLayoutRecharge3);
                setRechargeMoney(2);
                moreMoney.clearFocus();
                break;
            case R.id.id_layout_recharge_money4:
                setRechargeFocusChanged(mLayoutRecharge4);
                setRechargeMoney(3);
                moreMoney.clearFocus();
                break;
            case R.id.id_layout_recharge_money5:
                setRechargeFocusChanged(mLayoutRecharge5);
                setRechargeMoney(4);
                moreMoney.clearFocus();
                break;
            case R.id.id_layout_recharge_money6:
                setRechargeFocusChanged(mLayoutRecharge6);
                setRechargeMoney(5);
                moreMoney.clearFocus();
                break;

            // Opens the recharge agreement in the shared web page activity.
            case R.id.id_user_recharge_agreement:
                Intent intent = new Intent(this, CommonWebActivity.class);
                intent.putExtra(CommonWebActivity.WEB_TITLE, "用户充值协议");
                intent.putExtra(CommonWebActivity.WEB_URL, Api.TO_RECHARGE_AGREEMENT_URL);
                startActivity(intent);
                break;
        }
    }

    /**
     * Compares views by reference. The chosen tile gets white text on a blue rounded background,
     * and all others get the outlined style. Each tile's first child must be a TextView.
     */
    private void setRechargeFocusChanged(RelativeLayout focusItemView) {
        for (int i = 0; i < mRechargeViewList.size(); i++) {
            RelativeLayout itemView = mRechargeViewList.get(i);
            if (itemView == focusItemView) {
                ((TextView) itemView.getChildAt(0)).setTextColor(getResources().getColor(R.color.white));
                itemView.setBackground(getResources().getDrawable(R.drawable.bg_round_blue_cornner24));
            } else {
                ((TextView) itemView.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_f10));
                itemView.setBackground(getResources().getDrawable(R.drawable.bg_stroke_radius24));
            }
        }
    }

    /**
     * Applies the unselected style to all six tiles, so none looks chosen while a custom amount is
     * being typed.
     */
    private void setMoreRechargeFocus() {
        for (int i = 0; i < mRechargeViewList.size(); i++) {
            RelativeLayout itemView = mRechargeViewList.get(i);
            ((TextView) itemView.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_f10));
            itemView.setBackground(getResources().getDrawable(R.drawable.bg_stroke_radius24));

        }
    }

    /**
     * Does nothing before the presets have loaded. Otherwise index must be 0 to 5, matching the
     * tile order.
     */
    void setRechargeMoney(int index) {
        if (itemList == null || itemList.isEmpty())
            return;
        currMoney = itemList.get(index).money;
        mTxtUserAmount.setText("\u00a5" + currMoney);
    }

    void setRechargeMoneySelf(String money) {
        currMoney = money;
        // Points are ten per unit of money: "25" becomes currPointNum "250".
        currPointNum = String.valueOf(Integer.valueOf(money) * 10);
        mTxtUserAmount.setText("\u00a5" + currMoney);
    }
}
