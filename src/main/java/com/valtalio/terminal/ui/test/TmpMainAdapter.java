/*
 * Feeds a RecyclerView from a list of wrapped items, each carrying its own view type.
 * getItemViewType reads the type from the item, onCreateViewHolder turns TYPE_HEADER into a banner
 * holder and any other type into a content card holder, and onBindViewHolder passes each holder to
 * the binder for its class. Content cards show a title, a description and an image loaded with
 * Glide, and their contact button opens a web address built from a fixed number.
 */
package com.valtalio.terminal.ui.test;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valtalio.terminal.R;
import com.valtalio.terminal.model.TmpContentEntity;
import com.valtalio.terminal.model.TmpWrapMainInfo;
import com.valtalio.terminal.ui.adpter.BaseViewHolder;
import com.valtalio.terminal.util.ToastUtil;
import com.valtalio.terminal.view.banner.CustomBanner;

import java.util.List;

public class TmpMainAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type codes stored in each item; onCreateViewHolder tests only for TYPE_HEADER.
     */
    public static int TYPE_FOOTER = 91110;
    public static int TYPE_HEADER = 91111;
    public static int TYPE_CONTENT = 91112;

    Context context;

    List<TmpWrapMainInfo> data;

    public TmpMainAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself and redraws every row; later changes to that list appear only
     * after another notify call.
     */
    public void setData(List<TmpWrapMainInfo> data) {
        this.data = data;
        this.notifyDataSetChanged();

    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new BannerHolder(LayoutInflater.from(context).inflate(R.layout.include_banner, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.tmp_main_item, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Needs data to be set, but before setData getItemCount returns 0, so this is not reached.
        return data.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            bindHeaderHolder((BannerHolder) holder, position);
        } else if (holder instanceof ViewHolder) {
            bindHolder((ViewHolder) holder, position);
        }
    }

    void bindHeaderHolder(BannerHolder holder, int position) {
        // Hands this item's banner list to the banner view held by the row.
        holder.mBanner.bindBannerItem(data.get(position).getBanners());
    }

    void bindHolder(ViewHolder holder, int position) {
        TmpContentEntity entity = data.get(position).getContents();
        // Joining with "" turns a null title or description into the text "null" instead of
        // throwing.
        holder.tvTitle.setText("" + entity.getTitle());
        holder.tvDesc.setText("" + entity.getDesc());

        // Glide ties the load to this context and puts the image into the poster view, replacing
        // whatever a recycled row showed.
        Glide.with(context).load(entity.getImgUrl()).into(holder.imgPoster);

        //联系客服
        holder.tvContanct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toQQ(context, "123456789");
            }
        });
    }

    void toQQ(Context context, String qq) {
        try {
            // Builds a web address with the number as a query parameter and opens it with
            // ACTION_VIEW.
            String url = "http://wpa.qq.com/msgrd?v=3&uin=" + qq + "&site=qq&menu=yes";
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, "请检查是否安装QQ");
        }
    }



    @Override
    public int getItemCount() {
        // Null data counts as an empty list.
        return data == null ? 0 : data.size();
    }

    static class ViewHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvDesc;
        TextView tvContanct;
        ImageView imgPoster;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.id_title);
            tvDesc = view.findViewById(R.id.id_desc);
            tvContanct = view.findViewById(R.id.id_contact_tobuy);
            imgPoster = view.findViewById(R.id.img_poster);
        }
    }

    static class BannerHolder extends BaseViewHolder {
        CustomBanner mBanner;

        public BannerHolder(View view) {
            super(view);
            // The banner is built from the row's context and attached to the inflated row view.
            mBanner = new CustomBanner(view.getContext());
            mBanner.setContainerView(view);
        }
    }
}
