/*
 * Shows the list of products that can be bought. onActivityCreated shows a loading view and calls
 * loadData, which rebuilds the shared list: an optional notice-board row first, then one row per
 * product. The adapter draws that list. Tapping buy opens a BuyDialog filled from the product, and
 * confirming posts the dialog's parameters as an order behind a loading dialog. A failed fetch
 * shows a retry view that calls loadData again.
 */
package com.valtalio.terminal.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.ShopInfo;
import com.valtalio.terminal.model.ShopInfoItem;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.net.ResInfo;
import com.valtalio.terminal.ui.LoadingView;
import com.valtalio.terminal.ui.adpter.ShopAdapter;
import com.valtalio.terminal.ui.dialog.BuyDialog;
import com.valtalio.terminal.ui.dialog.ContactDialog;
import com.valtalio.terminal.ui.dialog.OptLoadingDialog;
import com.valtalio.terminal.ui.dialog.ProductDetailDialog;
import com.valtalio.terminal.util.OnClickUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopFragment extends BaseFragment {
    private RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * The adapter receives this same list instance, so loadData edits it in place and then
     * notifies the adapter.
     */
    List<ShopInfoItem> list = new ArrayList<>();
    ShopAdapter adapter;
    LoadingView loadingView;
    /**
     * Replaced on each confirmed purchase, so the order callbacks act on the dialog created for
     * that purchase.
     */
    OptLoadingDialog loadingDialog;

    public static ShopFragment newInstance() {
        Bundle bundle = new Bundle();
        ShopFragment fragment = new ShopFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        loadingView = new LoadingView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.textview_toolbar_title);
        ImageView imgRightBar = (ImageView) view.findViewById(R.id.id_right_bar);
        imgRightBar.setVisibility(View.VISIBLE);
        tvTitle.setText("购买");
        // The toolbar's right icon opens the contact dialog.
        imgRightBar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_headset_mic));
        imgRightBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactDialog.getDialog(context).contactUs();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShopAdapter(context, list, new ShopAdapter.OnItemClickListener() {
            @Override
            public void onBuyClick(ShopInfo.Item product, int position) {
                // Returns early without opening the buy dialog when OnClickUtil.isMostPost(1L)
                // returns true.
                if (OnClickUtil.isMostPost(1L)) {
                    return;
                }
                // Copies the product's prices, minimum quantity, activity flag, hour, label and
                // names into the BuyDialog arguments.
                Bundle bundle = new Bundle();
                bundle.putInt("productid", product.productid);
                bundle.putInt("price", product.price);
                bundle.putInt("dsctPrice", product.dsctPrice);
                bundle.putInt("minnum", product.minnum);
                bundle.putInt("hasActivity", product.hasActivity);
                bundle.putInt("hour", product.hour);
                bundle.putString("label", product.label);
                bundle.putString("name", product.name);
                bundle.putString("subname", product.subname);
                final BuyDialog buyDialog = BuyDialog.newInstance(bundle);
                buyDialog.setListener(new BuyDialog.OnBuyListener() {
                    @Override
                    public void onConfirm(Map<String, String> parmars) {
                        loadingDialog = OptLoadingDialog.newInstance(context.getResources().getString(R.string.requesting_msg), context.getResources().getString(R.string.buy_success));
                        loadingDialog.show(getChildFragmentManager(), "OptLoadingDialog");
                        HttpUtil.post(Api.URL_ORDER_BUY_COMMIT, parmars, new HandlerCallback<ResInfo>(ResInfo.class) {
                            @Override
                            public void onSuccess(ResInfo t) {
                                // On success the loading dialog shows completion and the buy
                                // dialog closes. On error the buy dialog is only told
                                // errorHappened and stays open, after the message toast and the
                                // loading dialog's dismissal.
                                loadingDialog.loadingComplete();
                                buyDialog.dismiss();
                            }

                            @Override
                            public void onError(MyException e) {
                                ToastUtil.show(context, "" + e.getErrMsg());
                                loadingDialog.dismiss();
                                buyDialog.errorHappened();
                                checkException(e);
                            }
                        });
                    }
                }).show(getChildFragmentManager(), "BuyDialog");
            }

            @Override
            public void showDetail(String name, String subname) {
                ProductDetailDialog.newInstance(name, subname)
                        .show(getChildFragmentManager(), "ProductDetailDialog");
            }
        });
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading view is shown only before this first load. Later attempts go through the
        // retry view.
        loadingView.showLoading();
        loadData();
    }

    void loadData() {
        HttpUtil.get(Api.getUrlShopInfo(), new HandlerCallback<ShopInfo>(ShopInfo.class) {
            @Override
            public void onSuccess(ShopInfo shopInfo) {
                loadingView.hideLoading();
                // Existing rows are cleared before the rebuild, so a repeated load does not
                // duplicate products.
                if (list.size() > 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }

                ShopInfo.Data data = shopInfo.getData();
                // The board row is added only when the board is present and its visible field
                // equals 1, and it always lands at position 0.
                if (data.board != null && data.board.visible == 1) {
                    ShopInfoItem itemBoard = new ShopInfoItem();
                    itemBoard.board = data.board;
                    itemBoard.viewType = ShopInfoItem.VIEW_TYPE_BOARD;
                    list.add(itemBoard);
                }

                // Products follow the board, and a single notify covers the whole rebuild.
                addGoodsItem(data.products);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(MyException e) {
                // The loading view is hidden only on success. On failure it switches to a retry
                // view whose click calls loadData again.
                loadingView.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
    }

    /**
     * Wraps each product in its own row in server order. Unlike the board row, viewType is not set
     * here.
     */
    void addGoodsItem(List<ShopInfo.Item> goods) {
        for (int i = 0; i < goods.size(); i++) {
            ShopInfoItem item = new ShopInfoItem();
            item.goods = goods.get(i);
            list.add(item);
        }
    }
}
