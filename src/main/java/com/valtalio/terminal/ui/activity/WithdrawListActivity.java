/*
 * Shows the user's withdrawal records in a list. onCreate attaches MyAdapter to the RecyclerView,
 * creates a LoadingView and calls requestData, which GETs the page given by pageNo. A non-empty
 * result replaces the adapter's list, an empty one shows the empty state and hides the list, and
 * an error offers a retry that calls requestData again. The adapter binds each record's times,
 * amount, path and state onto alternating row colors.
 */
package com.valtalio.terminal.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.WithdrawInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.ui.LoadingView;
import com.valtalio.terminal.util.StatusBarUtil;
import com.valtalio.terminal.util.StringUtil;

import java.util.List;

//提现记录
public class WithdrawListActivity extends AppCompatActivity{
    RecyclerView recyclerView;
    /**
     * Only pageNo goes into the request URL; after a non-empty response it takes the page number
     * reported by the server.
     */
    int pageNo=1,pageSize=18,total;
    List<WithdrawInfo.DataBean.WithdrawalsBean> data;
    LoadingView loadingView;
    MyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_list);
        StatusBarUtil.setDefaultStateBar(this,R.color.colorPrimary);
        findViewById(R.id.id_layout_return_back).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.textview_toolbar_title)).setText("提现记录");
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter(this);
        recyclerView.setAdapter(adapter);
        loadingView = new LoadingView(this);
        requestData();
    }

    void requestData(){
        // Runs on every call, retries included, so each request starts from the loading state.
        loadingView.showLoading();
        HttpUtil.get(Api.getUrlWithdrawList(pageNo),new HandlerCallback<WithdrawInfo>(WithdrawInfo.class) {
            @Override
            public void onSuccess(WithdrawInfo baseRequest) {
                // Replaces the previous list outright; nothing is appended.
                data = baseRequest.getData().getWithdrawals();
                // On an empty page the adapter keeps whatever it held and the list view is hidden
                // instead.
                if (data.isEmpty()){
                    loadingView.showEmpty();
                    recyclerView.setVisibility(View.GONE);
                }else {
                    loadingView.hideLoading();
                    adapter.setData(data);
                    // Updated only on a non-empty page, so a retry after an error asks for the
                    // same page again.
                    pageNo = baseRequest.getData().getWithdrawPageNo();
                }
            }

            @Override
            public void onError(MyException myException) {
                loadingView.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry view is hidden before requesting, and requestData then shows
                        // loading again.
                        loadingView.hideRetry();
                        requestData();
                    }
                });
            }
        });
    }

    /**
     * Looks up each row's views once per inflated row so binding can reuse them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvState, tvCreateDate,tvWithdrawMoney,tvWithdrawPath,tvDoneTime;
        View layoutItem;
        public ViewHolder(View view) {
            super(view);
            layoutItem = view.findViewById(R.id.id_layout_withdraw);
            tvCreateDate = view.findViewById(R.id.id_withdraw_startime);
            tvWithdrawMoney = view.findViewById(R.id.id_withdraw_money);
            tvWithdrawPath = view.findViewById(R.id.withdraw_path);
            tvDoneTime = view.findViewById(R.id.id_done_time);
            tvState = view.findViewById(R.id.id_state);
        }
    }

    static class MyAdapter extends RecyclerView.Adapter<ViewHolder> {
        List<WithdrawInfo.DataBean.WithdrawalsBean> withdrawList;
        Context context;
        public MyAdapter(Context context) {
            this.context = context;
        }

        /**
         * Keeps the given list reference and redraws every row.
         */
        public void setData(List<WithdrawInfo.DataBean.WithdrawalsBean> withdrawList) {
            this.withdrawList = withdrawList;
            this.notifyDataSetChanged();
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.withdrawal_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final WithdrawInfo.DataBean.WithdrawalsBean baseBean = withdrawList.get(position);
            // Odd positions are grey and even ones white: position 0 white, 1 grey, 2 white. Both
            // branches set a color because recycled holders keep the previous row's background.
            if (position%2 == 1) {
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.grey4));
            } else {
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            holder.tvCreateDate.setText(StringUtil.formatTimestamp(baseBean.getStartime()));
            holder.tvWithdrawMoney.setText(""+baseBean.getMoney());
            holder.tvWithdrawPath.setText(""+baseBean.getDisPath());
            holder.tvDoneTime.setText(StringUtil.formatTimestamp(baseBean.getEndtime()));
            // Exactly "success" shows 完成 in green, and any other non-empty state shows 申请 in
            // orange. A null or empty state shows blank text and leaves the text color as it was.
            String stateStr = "";
            if (!TextUtils.isEmpty(baseBean.getState())) {
                if ("success".equals(baseBean.getState())) {
                    stateStr = "完成";
                    holder.tvState.setTextColor(Color.parseColor("#80df5e"));
                } else {
                    stateStr = "申请";
                    holder.tvState.setTextColor(Color.parseColor("#ff7950"));
                }
            }
            holder.tvState.setText(""+stateStr);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until setData is first called, so the list is empty while the
            // first request is pending.
            return withdrawList == null ? 0 : withdrawList.size();
        }
    }
}
