/*
 * Feeds a RecyclerView of card orders in which header, footer and card rows all live in the one
 * data list. getItemViewType reads each item's viewType: TYPE_HEADER gives a summary header with
 * three filter areas, TYPE_FOOTER a loading or end-of-list footer, and any other value a card row.
 * The outer listener receives card taps, renew taps and filter tags; click handlers call it
 * directly, so it must not be null. addData appends items one at a time through addItem, each
 * reporting a single insert at the end.
 */
package com.valtalio.terminal.ui.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.model.CardOrderInfo;
import com.valtalio.terminal.ui.ClickEffectTouchEvent;
import com.valtalio.terminal.util.StringUtil;

import java.util.List;

public class MainAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Values passed to onFilterClick when one of the header's areas is tapped.
     */
    public static String FILTER_TAG_ALL = "";
    public static String FILTER_TAG_ONLINE = "online";
    public static String FILTER_TAG_EXPIRE = "endtime";
    public static String FILTER_TAG_ORDERNAME = "ordername";

    Context context;
    final OnItemClickListener listener;
    /**
     * Codes an item's viewType must carry to render as header or footer; any other value gives a
     * card row.
     */
    public static int TYPE_HEADER = 91111;
    public static int TYPE_FOOTER = 91110;
    /**
     * Footer state: true hides the progress bar and shows the end-of-list message, false shows the
     * bar with the loading text.
     */
    boolean isNoData = true;
    List<CardOrderInfo.Item> data;

    public MainAdapter(Context context, List<CardOrderInfo.Item> data, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.data = data;
    }

    public void addData(List<CardOrderInfo.Item> list) {
        for (CardOrderInfo.Item item : list) {
            addItem(item);
        }
    }

    public void addItem(CardOrderInfo.Item item) {
        // The index reported is the size before adding, which is exactly where the new item lands;
        // with 5 items the insert is reported at 5.
        notifyItemInserted(data.size());
        data.add(data.size(), item);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycler_footer_view, parent, false);
            return new FooterHolder(view);

        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.main_item1, parent, false);
            return new MainHeaderHolder(view);

        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.main_item2, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer are real entries in data, so positions and getItemCount include them.
        return data.get(position).viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        if (viewHolder instanceof ViewHolder) {

            bindHolder((ViewHolder) viewHolder, position);

        } else if (viewHolder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) viewHolder;
            footerHolder.progressBar.setVisibility(isNoData ? View.GONE : View.VISIBLE);
            footerHolder.message.setText(isNoData ? "--- 扯到底了 ---" : "加载中……");

        } else if (viewHolder instanceof MainHeaderHolder) {

            bindHeaderHolder((MainHeaderHolder) viewHolder, position);
        }
    }

    void bindHeaderHolder(MainHeaderHolder holder, int position) {
        CardOrderInfo.Item item = data.get(position);
        // Header counts come from the header item's own fields, so refreshing them means updating
        // that item and rebinding its row.
        holder.tvOnlineTotal.setText(""+item.onlineTotal);
        holder.tvAllTotal.setText(""+item.allTotal);
        holder.tvExpireTotal.setText(""+item.expireTotal);

        holder.totalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterClick(FILTER_TAG_ALL);
            }
        });

        holder.onlineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterClick(FILTER_TAG_ONLINE);
            }
        });

        holder.expireView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterClick(FILTER_TAG_EXPIRE);
            }
        });
    }

    void bindHolder(ViewHolder viewHolder, final int position) {
        final CardOrderInfo.Item item = data.get(position);
        viewHolder.itemView.setOnTouchListener(new ClickEffectTouchEvent());

        viewHolder.tvCardTitle.setText(""+item.name);
        viewHolder.tvCardname.setText(""+item.ordername);
        viewHolder.tvCardPsd.setText(""+item.orderpsd);
        viewHolder.tvCardEnd.setText(""+ StringUtil.formatTimestamp(item.endtime));
        viewHolder.tvCardnum.setText(""+item.num);

        // Compares the current time in milliseconds with endtime: once past it the title bar takes
        // alpha_colorPrimary and the status shows the expired text; otherwise it takes
        // colorPrimary and shows numAvailable as the online count.
        if (System.currentTimeMillis() > item.endtime) {
            viewHolder.layoutTitle.setBackgroundColor(context.getResources().getColor(R.color.alpha_colorPrimary));
            viewHolder.tvCardOnline.setText("已到期");
        } else {
            viewHolder.layoutTitle.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            viewHolder.tvCardOnline.setText("在线: "+item.numAvailable);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the adapter position at the time this row was last bound, captured
                // by the click handler.
                listener.onItemClick(item, position);
            }
        });
        viewHolder.tvToRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRenewClick(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    static class ViewHolder extends BaseViewHolder {
        View layoutTitle;
        TextView tvCardTitle;
        TextView tvCardOnline;
        TextView tvCardname;
        TextView tvCardPsd;
        TextView tvCardEnd;
        TextView tvCardnum;
        TextView tvToRenew;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutTitle = itemView.findViewById(R.id.id_layout_card_title);
            tvCardTitle = itemView.findViewById(R.id.id_card_type);
            tvCardname = itemView.findViewById(R.id.id_cardname);
            tvCardPsd = itemView.findViewById(R.id.id_cardpsd);
            tvCardEnd = itemView.findViewById(R.id.id_expire_date);
            tvCardnum = itemView.findViewById(R.id.id_card_num);
            tvCardOnline = itemView.findViewById(R.id.id_online_num);

            tvToRenew = itemView.findViewById(R.id.id_to_renew);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CardOrderInfo.Item item, int position);

        void onRenewClick(CardOrderInfo.Item item, int position);

        void onFilterClick(String filterTag);
    }
}
