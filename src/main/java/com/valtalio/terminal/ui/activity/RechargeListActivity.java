/*
 * Recharge history screen that requests one page of records (page 1, 18 per page) and lists them
 * in a RecyclerView. LoadingView shows loading while the request runs, an empty state when no
 * records come back, and a retry prompt on error. MyAdapter binds each record into a row with
 * alternating backgrounds, formatted start and finish times, a payment-channel label and a
 * coloured state label.
 */
package com.valtalio.terminal.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.RechargeListInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.ui.LoadingView;
import com.valtalio.terminal.util.StatusBarUtil;
import com.valtalio.terminal.util.StringUtil;

import java.util.List;

/**
 * 充值记录
 */
public class RechargeListActivity extends BaseActivity {

    LoadingView loadingView;
    RecyclerView recyclerView;
    /**
     * Starts at 1 and is replaced by the page number in a successful response, so any later call
     * to requestData asks for that page.
     */
    int pageNo = 1;

    int pageSize = 18;
    int total;
    List<RechargeListInfo.ListBean> data;
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_list);
        StatusBarUtil.setDefaultStateBar(this, R.color.colorPrimary);
        findViewById(R.id.id_layout_return_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.textview_toolbar_title);
        title.setText("充值记录");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter(this);
        recyclerView.setAdapter(adapter);

        // Created after the adapter is attached and before requestData, which calls showLoading on
        // it right away.
        loadingView = new LoadingView(this);
        requestData();
    }

    void requestData() {
        loadingView.showLoading();
        String url = Api.getUrlRechargeList(pageNo, pageSize);
        HttpUtil.get(url, new HandlerCallback<RechargeListInfo>(RechargeListInfo.class) {
            @Override
            public void onSuccess(RechargeListInfo info) {

                data = info.getList();
                // An empty list shows the empty state and hides the list. Otherwise the rows are
                // bound and the loading view is hidden.
                if (data.isEmpty()) {
                    loadingView.showEmpty();
                    recyclerView.setVisibility(View.GONE);
                } else {
                    loadingView.hideLoading();
                    adapter.setData(data);
                    pageNo = info.getPageNo();
                }
            }

            @Override
            public void onError(MyException e) {
                // The error goes to the base activity's handling first. The retry button then
                // hides itself and re-runs requestData with the current pageNo.
                checkException(e);
                loadingView.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.hideRetry();
                        requestData();
                    }
                });
            }
        });
    }

    static class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
        Context context;
        List<RechargeListInfo.ListBean> rechargeList;

        public MyAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the whole list reference and redraws every row; no diffing is done.
         */
        public void setData(List<RechargeListInfo.ListBean> rechargeList) {
            this.rechargeList = rechargeList;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.recharge_list_item, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            RechargeListInfo.ListBean bean = rechargeList.get(i);
            // Odd positions are grey and even ones white, so rows 0, 1, 2 show white, grey, white.
            if (i % 2 == 1) {
                viewHolder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.grey4));
            } else {
                viewHolder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            viewHolder.tvCreateDate.setText(StringUtil.formatTimestamp(bean.getStartime()));
            viewHolder.tvMoney.setText(bean.getMoney() + "");
            //alipay 支付宝；wxpay 微信；其余为其它
            String pay = "alipay".equals(bean.getType()) ? "支付宝" : ("wxpay".equals(bean.getType()) ? "微信" : "其它");
            viewHolder.tvPath.setText(pay);
            // An end time of zero or less leaves the finish-time cell blank rather than showing a
            // formatted zero time.
            String endTime = bean.getEndtime() <= 0 ? "" : StringUtil.formatTimestamp(bean.getEndtime());
            viewHolder.tvDoneTime.setText(endTime + "");
            //SUCCESS 为完成，其余状态为未支付
            String pay_state = "";
            // A null or empty state leaves the label blank, with whatever text colour the recycled
            // row had before.
            if (!TextUtils.isEmpty(bean.getState())) {
                if ("SUCCESS".equals(bean.getState())) {
                    pay_state = "完成";
                    viewHolder.tvState.setTextColor(Color.parseColor("#80df5e"));
                } else {
                    pay_state = "未支付";
                    viewHolder.tvState.setTextColor(Color.parseColor("#ff7950"));
                }
            }
            viewHolder.tvState.setText(pay_state + "");
        }

        @Override
        public int getItemCount() {
            // Zero rows until setData has been called.
            return rechargeList == null ? 0 : rechargeList.size();
        }
    }

    /**
     * Holds the row views found once per inflated row, so binding does not look up ids again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View layoutItem;
        TextView tvMoney;
        TextView tvCreateDate;
        TextView tvPath;
        TextView tvDoneTime;
        TextView tvState;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The id_type view shows the payment channel, and id_done_time shows the finish time.
            layoutItem = itemView.findViewById(R.id.id_layout);
            tvCreateDate = itemView.findViewById(R.id.id_startime);
            tvMoney = itemView.findViewById(R.id.id_money);
            tvPath = itemView.findViewById(R.id.id_type);
            tvDoneTime = itemView.findViewById(R.id.id_done_time);
            tvState = itemView.findViewById(R.id.id_state);
        }
    }
}
