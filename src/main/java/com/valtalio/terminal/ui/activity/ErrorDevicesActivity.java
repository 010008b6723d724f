/*
 * Lists the user's devices flagged as erroneous and lets each one be deleted. onCreate reads
 * userid and sessid from the user preferences and sets up the list with no data. loadData then
 * fetches one page of up to 1000 card records filtered by state=error and hands it to the adapter.
 * Each row's delete control goes through the listener to delErrItem, which posts the row's
 * serialno with userid and sessid and removes the row only after the server reports success. Load
 * failures show a retry and pass the exception to checkException.
 */
package com.valtalio.terminal.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.CardRecordInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.net.ResInfo;
import com.valtalio.terminal.ui.LoadingView;
import com.valtalio.terminal.ui.adpter.BaseViewHolder;
import com.valtalio.terminal.util.SpUtil;
import com.valtalio.terminal.util.StatusBarUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.List;
import java.util.Map;

/** 异常设备 */
public class ErrorDevicesActivity extends BaseActivity {

    RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    LoadingView loadingView;
    Adapter adapter;
    /**
     * Last non-empty list received; it stays null until one arrives, which is how an empty reply
     * decides whether to show the empty state.
     */
    List<CardRecordInfo.Item> list;
    int userid;
    String sessid;
    /**
     * Each load asks for a single page of this size; no code here requests a further page.
     */
    int pageSize = 1000;
    int pageNo = 1;
    String filterTag = "state";//过滤条件，state=error为异常设备
    String filterValue = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_devices);
        StatusBarUtil.setDefaultStateBar(this, R.color.colorPrimaryDark);

        ((TextView) findViewById(R.id.textview_toolbar_title)).setText("异常设备");
        ImageView back = (ImageView) findViewById(R.id.return_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView = new LoadingView(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with a null list, which its item count treats as empty until setData
        // arrives.
        adapter = new Adapter(this, list, new Adapter.OnItemClickListener() {
            @Override
            public void onDelItem(CardRecordInfo.Item item, int position) {
                delErrItem(item);
            }
        });
        recyclerView.setAdapter(adapter);

        // Credentials for the delete request are read once here and are not re-read if the
        // preferences change later.
        SpUtil sp = SpUtil.getSp("sp_name_user");
        userid = sp.getInt("userid");
        sessid = sp.getString("sessid");

        loadingView.showLoading();
        loadData();

    }

    /** 加载数据 */
    void loadData() {
        HttpUtil.get(Api.getUrlCardrecordList(pageSize, pageNo, filterValue, filterTag),
                new HandlerCallback<CardRecordInfo>(CardRecordInfo.class) {
                    @Override
                    public void onSuccess(CardRecordInfo data) {
                        // An empty reply after earlier data leaves the list and loading view as
                        // they are; only a first empty reply shows the empty state.
                        if (!data.getList().isEmpty()) {
                            loadingView.hideLoading();
                            list = data.getList();
                            // The page number is taken from the reply, so a retry requests that
                            // page.
                            pageNo = data.getPageNo();
                            adapter.setData(data.getList());
                        } else if (list == null) {
                            loadingView.showEmpty();
                        }
                    }

                    @Override
                    public void onError(MyException e) {
                        loadingView.showRetry(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                        // Called after the retry is set up; a 202 status finishes this activity
                        // and opens the login screen.
                        checkException(e);
                    }
                });
    }

    /** 删除异常 */
    void delErrItem(CardRecordInfo.Item item) {
        Map<String, String> all = Api.getArgs();
        all.put("userid", userid + "");
        all.put("sessid", sessid);
        // Only the serialno identifies the device in the request; the clicked position is not
        // passed on.
        all.put("serialno", item.serialno);
        HttpUtil.post(Api.URL_DEL_ERROR_DEVICE, all, new HandlerCallback<ResInfo>(ResInfo.class) {
            @Override
            public void onSuccess(ResInfo data) {
                ToastUtil.show(ErrorDevicesActivity.this, "删除成功");
                // The row goes once the server has deleted it; a second reply for it finds it gone.
                int position = adapter.items.indexOf(item);
                // The index is looked up with equals when the reply arrives, since earlier
                // removals may have shifted rows; -1 means the item is no longer in the list.
                if (position >= 0) adapter.remove(position);
            }

            @Override
            public void onError(MyException e) {
                ToastUtil.show(ErrorDevicesActivity.this, "删除失败");
            }
        });
    }

    /**
     * Holds the rows and hands each delete click back to the listener with the item and its
     * current position.
     */
    public static class Adapter extends RecyclerView.Adapter<ViewHolder> {
        Context context;
        List<CardRecordInfo.Item> items;
        OnItemClickListener listener;

        public interface OnItemClickListener{
            void onDelItem(CardRecordInfo.Item item, int position);
        }

        public Adapter(Context context, List<CardRecordInfo.Item> data, OnItemClickListener listener) {
            this.context = context;
            this.items = data;
            this.listener = listener;
        }

        public void setData(List<CardRecordInfo.Item> data) {
            // Replaces the list reference and redraws every row; the adapter keeps the caller's
            // list itself.
            items = data;
            notifyDataSetChanged();
        }

        public void remove(int position) {
            // Removes the item from the list held by the adapter, then notifyItemRemoved shifts
            // only the rows after it; the position must be within 0 to size-1.
            items.remove(position);
            notifyItemRemoved(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_error_device, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            final CardRecordInfo.Item item = items.get(position);
            holder.bindView(item);
            holder.tvDelErr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so rows shifted by earlier
                    // removals report their current index.
                    listener.onDelItem(item, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }


    public static class ViewHolder extends BaseViewHolder{
        TextView tvCardTitle; //标题
        TextView tvCardname;//套餐名称
        TextView tvDelErr;
        TextView tvUseIp; //使用IP
        TextView tvArea;
        TextView tvDeviceModel; //设备机型
        TextView tvDeviceLabel; //备注
        TextView tvSerialno;//授权码
        TextView tvUuid;//设备标识

        public ViewHolder(View view) {
            super(view);

            /** 获取控件 */
            tvCardTitle = (TextView) view.findViewById(R.id.id_card_title);
            tvCardname = (TextView) view.findViewById(R.id.id_cardname);
            tvDelErr = (TextView) view.findViewById(R.id.id_del_error);
            tvUseIp = (TextView) view.findViewById(R.id.id_used_ip);
            tvArea = (TextView) view.findViewById(R.id.id_used_ip_area);
            tvDeviceModel = (TextView) view.findViewById(R.id.id_devcie_model);
            tvDeviceLabel = (TextView) view.findViewById(R.id.id_device_label);
            tvSerialno = (TextView) view.findViewById(R.id.id_serialno);
            tvUuid = (TextView) view.findViewById(R.id.id_uuid);
        }

        /**
         * Every field is shown by string concatenation, so a null field appears as the text
         * "null".
         */
        public void bindView(final CardRecordInfo.Item item) {
            tvCardTitle.setText("" + item.subname);
            tvCardname.setText("" + item.ordername);
            tvUseIp.setText("IP: " + item.ip);
            tvArea.setText("" + item.area);
            tvDeviceModel.setText("机型:" + item.devicemodel);
            tvDeviceLabel.setText("备注:" + item.devicelabel);
            tvSerialno.setText("授权码:" + item.serialno);
            tvUuid.setText("设备标识:" + item.uuid);
        }

    }
}
