/*
 * Builds a shop list for a RecyclerView from ShopInfoItem entries, each either a notice board or a
 * goods entry. getItemViewType decides for each position whether a goods entry is a plain row or a
 * group row. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder
 * dispatches on the holder class to a bind method. Group and plain goods rows share setItemUI,
 * which fills the name, the price, the discount and the buy button. Buy and detail clicks go to
 * the OnItemClickListener given in the constructor, and every displayed string goes through
 * getSpanString to get a monospace face.
 */
package com.valtalio.terminal.ui.adpter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.model.ShopInfo;
import com.valtalio.terminal.model.ShopInfoItem;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    Context context;
    List<ShopInfoItem> list;
    OnItemClickListener listener;

    /**
     * Keeps the list passed in as it is, so changes the caller makes to it show only after the
     * adapter is notified.
     */
    public ShopAdapter(Context context, List<ShopInfoItem> list, OnItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Any view type other than board or group falls through to the plain goods layout, so a new
     * type returned by getItemViewType needs its own branch here.
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ShopInfoItem.VIEW_TYPE_BOARD) {
            View view = LayoutInflater.from(context).inflate(R.layout.shop_board_item, parent, false);
            return new BoardHolder(view);
        } else if (viewType == ShopInfoItem.VIEW_TYPE_GROUP_GOODS) {
            View view = LayoutInflater.from(context).inflate(R.layout.shop_goods_group, parent, false);
            return new GroupItemHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.shop_goods_item, parent, false);
            return new GoodsHolder(view);
        }
    }

    /**
     * BoardHolder and GroupItemHolder are tested before GoodsHolder because GroupItemHolder
     * extends GoodsHolder; testing GoodsHolder first would bind group rows as plain rows and leave
     * their title and detail link unset.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof BoardHolder) {
            BoardHolder boardHolder = (BoardHolder) holder;
            bindBoardView(boardHolder, position);

        } else if (holder instanceof GroupItemHolder) {
            GroupItemHolder groupHolder = (GroupItemHolder) holder;
            bindGroupView(groupHolder, position);

        } else if (holder instanceof GoodsHolder) {
            GoodsHolder goodsHolder = (GoodsHolder) holder;
            bindGoodsView(goodsHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A goods row's type depends on the item before it, so changing one item's label can turn
        // the next row from plain to group or back.
        ShopInfoItem item = list.get(position);
        if (item.viewType == ShopInfoItem.VIEW_TYPE_BOARD) {
            return ShopInfoItem.VIEW_TYPE_BOARD;
        } else {
            // The first goods item and every change of label start a new group
            if (position == 0) {
                return ShopInfoItem.VIEW_TYPE_GROUP_GOODS;
            }
            // Example: [board, goods A, goods A] gives board, group, goods; position 1 is a group
            // because only a board comes before it.
            if (position == 1 && list.get(0).viewType == ShopInfoItem.VIEW_TYPE_BOARD) {
                return ShopInfoItem.VIEW_TYPE_GROUP_GOODS;
            }
            ShopInfoItem preItem = list.get(position - 1);
            // Labels must match exactly, case included; labels [A, A, B, A] give group, goods,
            // group, group.
            if (!preItem.goods.label.equals(item.goods.label)) {
                return ShopInfoItem.VIEW_TYPE_GROUP_GOODS;
            }
        }
        return ShopInfoItem.VIEW_TYPE_GOODS;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Title and content always get a color, either parsed or the resource default, so a recycled
     * holder does not keep the previous board's color.
     */
    void bindBoardView(BoardHolder boardHolder, int position) {
        ShopInfo.Board board = list.get(position).board;

        boardHolder.tvTitle.setText(getSpanString(board.title));
        // An empty color string shows the layout's color; a non-empty one must be a format
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        if (!TextUtils.isEmpty(board.titleColor)) {
            boardHolder.tvTitle.setTextColor(Color.parseColor(board.titleColor));
        } else {
            boardHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.red1));
        }
        boardHolder.tvContent.setText(getSpanString(board.content));
        if (!TextUtils.isEmpty(board.contentColor)) {
            boardHolder.tvContent.setTextColor(Color.parseColor(board.contentColor));
        } else {
            boardHolder.tvContent.setTextColor(context.getResources().getColor(R.color.c_text8));
        }
    }

    /**
     * The header shows the goods name and a detail link, and the holder's inherited goods views
     * show the same item, which is the first of its group.
     */
    void bindGroupView(GroupItemHolder groupHolder, final int position) {
        final ShopInfoItem item = list.get(position);
        groupHolder.tvCardTitle.setText(getSpanString(item.goods.name));
        // A new click listener is set on every bind, so a recycled holder opens the detail of the
        // item it now shows.
        groupHolder.tvToDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.showDetail(item.goods.name, item.goods.description);
            }
        });
        setItemUI(groupHolder.tvName, groupHolder.tvPrice, groupHolder.tvDiscountPrice, groupHolder.btnBuy, item.goods, position);
    }

    void bindGoodsView(GoodsHolder goodsHolder, int position) {
        ShopInfoItem item = list.get(position);
        setItemUI(goodsHolder.tvName, goodsHolder.tvPrice, goodsHolder.tvDiscountPrice, goodsHolder.btnBuy, item.goods, position);
    }

    /**
     * A null goods item disables the buy button and returns without setting any text.
     */
    void setItemUI(TextView tvName, TextView tvPrice, TextView tvDiscountPrice, TextView btnBuy, final ShopInfo.Item item, final int position) {
        if (item == null) {
            btnBuy.setEnabled(false);
            btnBuy.setClickable(false);
            return;
        }

        tvName.setText(getSpanString(item.pname + "(" + item.psubName + ")"));

        int start, end;
        // The figure is the unit price times minnum, the total for the minimum quantity. For a
        // total printing as 25 and minnum 10, "25元/10个" gives start 2, end 4 and priceLength 7, so
        // [0,2) holds the total and [4,7) holds "10个".
        String goodsPrice = item.price * item.minnum + "元/" + item.minnum + "个";
        // start is the index of the first 元, which ends the total, and end is just past "/", so
        // the tail spans cover only the quantity text.
        start = goodsPrice.indexOf("元");
        end = goodsPrice.indexOf("/") + 1;
        int priceLength = goodsPrice.length();
        SpannableString priceSpan = getSpanString(goodsPrice);
        // When hasActivity is 1, the total is grey and struck through while dsctPrice shows in red
        // at 1.4x in tvDiscountPrice. Any other value hides that view and shows the total itself
        // in red at 1.4x.
        if (item.hasActivity == 1) {
            tvDiscountPrice.setVisibility(View.VISIBLE);
            String dsctPrice = item.dsctPrice + "";
            SpannableString dsctPriceSpan = getSpanString(item.dsctPrice + "");
            dsctPriceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff2951")), 0, dsctPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            dsctPriceSpan.setSpan(new RelativeSizeSpan(1.4f), 0, dsctPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDiscountPrice.setText(dsctPriceSpan);

            priceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#a8a8a8")), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceSpan.setSpan(new StrikethroughSpan(), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            tvDiscountPrice.setVisibility(View.GONE);
            priceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ff2951")), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceSpan.setSpan(new RelativeSizeSpan(1.4f), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // In both cases the quantity after "/" is black at 0.7x.
        priceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), end, priceLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSpan.setSpan(new RelativeSizeSpan(0.7f), end, priceLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrice.setText(priceSpan);
        btnBuy.setText(getSpanString("购买"));
        // The listener is replaced on every bind, so position is always the row the holder
        // currently shows.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBuyClick(item, position);
            }
        });
    }

    /**
     * Covers the whole string with the monospace family so that setItemUI can add color and size
     * spans on top.
     */
    SpannableString getSpanString(String str) {
        SpannableString spanStr = new SpannableString(str);
        spanStr.setSpan(new TypefaceSpan("monospace"),
                0, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    /**
     * Holds the views of a plain goods row; GroupItemHolder reuses these lookups, so the group
     * layout must contain the same ids.
     */
    public static class GoodsHolder extends BaseViewHolder {
        TextView tvName;
        TextView tvPrice;
        TextView tvDiscountPrice;
        Button btnBuy;

        public GoodsHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.id_product_name);
            tvPrice = itemView.findViewById(R.id.id_product_price);
            btnBuy = itemView.findViewById(R.id.id_to_buy);
            tvDiscountPrice = itemView.findViewById(R.id.id_product_discount_price);
        }
    }

    public static class BoardHolder extends BaseViewHolder {
        TextView tvTitle;
        TextView tvContent;

        public BoardHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.board_title);
            tvContent = itemView.findViewById(R.id.board_content);
        }
    }

    /**
     * Extends GoodsHolder so setItemUI can fill its goods views; the group layout adds the card
     * title and the detail link to them.
     */
    public static class GroupItemHolder extends GoodsHolder {
        TextView tvCardTitle;
        TextView tvToDetails;

        public GroupItemHolder(View itemView) {
            super(itemView);
            tvCardTitle = itemView.findViewById(R.id.id_card_title);
            tvToDetails = itemView.findViewById(R.id.id_show_product_detail);
        }
    }


    /**
     * Host callbacks: onBuyClick gets the goods item and its adapter position, and showDetail gets
     * a group header's goods name and description.
     */
    public interface OnItemClickListener {
        void onBuyClick(ShopInfo.Item item, int position);

        void showDetail(String title, String content);
    }

}
