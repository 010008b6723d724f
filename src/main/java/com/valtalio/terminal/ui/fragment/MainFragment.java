/*
 * Shows the home list: an overview header with total, online, expired and error counts at position
 * 0, then paged card orders and, at the end, an optional footer. loadOverviewData resets the list
 * to just the header and fetches the counts, while loadData appends one page of orders, so a full
 * reload must run them in that order, as requestRefreshAll and onActivityCreated do. Tapping an
 * order or the online filter hands off to the host through OnInteraction, other filters reload the
 * orders under that tag, and renewing goes through RenewDialog and a POST before refreshing
 * everything.
 */
package com.valtalio.terminal.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.CardOrderInfo;
import com.valtalio.terminal.model.CardOrderList;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.net.ResInfo;
import com.valtalio.terminal.ui.LoadingView;
import com.valtalio.terminal.ui.SwipeRefreshLayoutCompat;
import com.valtalio.terminal.ui.activity.MainActivity;
import com.valtalio.terminal.ui.adpter.MainAdapter;
import com.valtalio.terminal.ui.dialog.OptLoadingDialog;
import com.valtalio.terminal.ui.dialog.RenewDialog;
import com.valtalio.terminal.util.OnClickUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class MainFragment extends BaseFragment {
    LoadingView loadingView;
    SwipeRefreshLayoutCompat refreshLayout;

    /**
     * Row 0 of the list; it is null until loadOverviewData first runs, and filter clicks are
     * ignored while it is null.
     */
    CardOrderInfo.Item header;

    private RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    MainAdapter adapter;
    OptLoadingDialog loadingDialog;

    int pageSize = 18;
    int pageNo = 1;
    String filterTag = "";
    String filterValue = "";
    /**
     * Blocks scroll paging while a load is pending and after an empty page; set true by
     * loadOverviewData and filter changes, and false only by a reply with rows.
     */
    boolean loadingMore;
    int lastVisibleItem;

    List<CardOrderInfo.Item> list = new ArrayList<>();

    OnInteraction onInteraction;

    /**
     * Implemented by the host activity to open the devices page; order clicks pass the order-name
     * tag with the order's name, and the online filter passes two empty strings.
     */
    public interface OnInteraction {
        void toDevicesPage(String filterTag, String filterValue);
    }

    public static MainFragment newInstance() {
        Bundle bundle = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be MainActivity; with any other host the cast fails, the exception is only
        // printed and onInteraction stays null.
        try {
            onInteraction = (MainActivity) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        TextView textviewTitle = (TextView) v.findViewById(R.id.textview_toolbar_title);
        textviewTitle.setText(context.getResources().getString(R.string.app_name));

        refreshLayout = (SwipeRefreshLayoutCompat) v.findViewById(R.id.id_swipe_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRefreshAll();
            }
        });
        refreshLayout.setNestedScrollingEnabled(true);
        loadingView = new LoadingView(v);
        recyclerView = v.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MainAdapter(context, list, new MainAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CardOrderInfo.Item data, int position) {
                onInteraction.toDevicesPage(MainAdapter.FILTER_TAG_ORDERNAME, data.ordername);
            }

            @Override
            public void onRenewClick(CardOrderInfo.Item data, int position) {
                if (!OnClickUtil.isMostPost(1L)) {
                    toRenew(data, position);
                }
            }

            @Override
            public void onFilterClick(String filterTag) {
                if (header != null) {
                    // The online filter leaves this screen for the devices page; every other tag
                    // resets the list to the header alone and reloads page 1 under that tag with
                    // an empty filter value, keeping the overview counts already shown.
                    if (MainAdapter.FILTER_TAG_ONLINE.equals(filterTag)) {
                        onInteraction.toDevicesPage("", "");
                    } else {
                        MainFragment.this.filterTag = filterTag;
                        MainFragment.this.filterValue = "";
                        loadingMore = true;
                        pageNo = 1;
                        list.clear();
                        list.add(header);
                        adapter.notifyDataSetChanged();
                        loadData();
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setAdapter(adapter);
        return v;
    }

    /**
     * Clears any filter and reloads header and orders from page 1; loadOverviewData goes first
     * because it empties the list synchronously, so rows later appended by loadData land after the
     * header.
     */
    void requestRefreshAll() {
        pageNo = 1;
        filterTag = "";
        filterValue = "";
        loadOverviewData();
        loadData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched on every creation: a fragment restored from saved state starts with an empty list
        // too.
        loadingView.showLoading();
        loadOverviewData();
        loadData();
    }

    private void toRenew(CardOrderInfo.Item data, int position) {
        Bundle bundle = new Bundle();
        // These fields of the selected order are handed to RenewDialog through its arguments
        // bundle.
        bundle.putInt("num", data.num);
        bundle.putLong("endtime", data.endtime);
        bundle.putString("label", data.label);
        bundle.putString("ordername", data.ordername);
        bundle.putString("labelName", data.name);
        RenewDialog renewDialog = RenewDialog.newInstance(bundle);
        renewDialog.setListener(new RenewDialog.OnRenewListener() {
            @Override
            public void onConfirm(Map<String, String> pms) {
                loadingDialog = OptLoadingDialog.newInstance(context.getResources().getString(R.string.requesting_msg),
                        context.getResources().getString(R.string.renew_success));
                // The loading dialog is shown over the renew dialog while the POST runs; pms is
                // passed on as the dialog's confirm callback supplied it.
                loadingDialog.show(getChildFragmentManager(), "OptLoadingDialog");
                HttpUtil.post(Api.URL_ORDER_RENEW_COMMIT, pms, new HandlerCallback<ResInfo>(ResInfo.class) {
                    @Override
                    public void onSuccess(ResInfo data) {
                        loadingDialog.loadingComplete();
                        renewDialog.dismiss();
                        // A successful renewal clears any active filter and refetches the header
                        // counts and the first page.
                        requestRefreshAll();
                    }

                    @Override
                    public void onError(MyException e) {
                        // On failure the renew dialog is not dismissed but told of the error
                        // through errorHappened, and a 202 status still leads back to login.
                        ToastUtil.show(context, e.getErrMsg() + "");
                        loadingDialog.dismiss();
                        renewDialog.errorHappened();
                        checkException(e);
                    }
                });
            }
        });
        renewDialog.show(getChildFragmentManager(), "BuyDialog");
    }

    private void loadOverviewData() {
        // Raising loadingMore before clearing keeps scrolling from paging while the list holds
        // only the new header.
        loadingMore = true;
        list.clear();
        adapter.notifyDataSetChanged();
        // A fresh header object is made each time, so the reference that filter clicks re-add is
        // the current row 0.
        header = new CardOrderInfo.Item();
        header.viewType = MainAdapter.TYPE_HEADER;
        list.add(header);
        HttpUtil.get(Api.getUrlOverviewData(),
                new HandlerCallback<CardOrderInfo>(CardOrderInfo.class) {
                    @Override
                    public void onSuccess(CardOrderInfo data) {
                        CardOrderInfo.Item overview = data.getData();
                        // Only the four counts are copied into the existing header, so it keeps
                        // its header view type and stays at position 0, which is why only item 0
                        // is redrawn.
                        header.allTotal = overview.allTotal;
                        header.onlineTotal = overview.onlineTotal;
                        header.expireTotal = overview.expireTotal;
                        header.errorTotal = overview.errorTotal;
                        adapter.notifyItemChanged(0);
                    }

                    @Override
                    public void onError(MyException e) {
                        checkException(e);
                    }
                });
    }

    private void loadData() {
        // No clearing happens here: callers that start from page 1 have already reset the list to
        // the header, so every reply is appended after the existing rows.
        HttpUtil.get(Api.getCardOrderURL(pageSize, pageNo, filterValue, filterTag),
                new HandlerCallback<CardOrderList>(CardOrderList.class) {
                    @Override
                    public void onSuccess(CardOrderList data) {
                        loadingView.hideLoading();
                        refreshLayout.setRefreshing(false);
                        // Example: after the header and 18 rows, a reply with rows appends them
                        // and clears loadingMore; an empty reply leaves 19 entries, which is over
                        // 4, so a footer is added.
                        if (!data.getList().isEmpty()) {
                            loadingMore = false;
                            pageNo = data.getPageNo();
                            adapter.addData(data.getList());
                        } else {
                            // An empty page adds a footer only when the list holds more than 4
                            // rows, so a short list shows no end marker. loadingMore stays
                            // true, which stops scroll paging.
                            if (list.size() > 4) {
                                CardOrderInfo.Item item = new CardOrderInfo.Item();
                                item.viewType = MainAdapter.TYPE_FOOTER;
                                adapter.addItem(item);
                            }
                        }
                    }

                    @Override
                    public void onError(MyException e) {
                        // loadingMore is left as it was, so a failed scroll load blocks further
                        // paging until a later non-empty reply.
                        loadingView.hideLoading();
                        refreshLayout.setRefreshing(false);
                        checkException(e);
                    }
                });
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Same end-of-list trigger as the devices list: the last fully visible index must
            // equal list.size() - 1, a count that includes the header and any footer.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == list.size() - 1 && !loadingMore) {
                loadingMore = true;
                loadData();
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast holds because onCreateView installs a LinearLayoutManager; the stored
            // position feeds the idle check above.
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
    };
}
