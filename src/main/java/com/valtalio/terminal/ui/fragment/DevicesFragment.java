/*
 * Shows a paged list of card records in a swipe-to-refresh RecyclerView, asking for 18 rows per
 * request. Every load goes through loadData, which is started when the activity is created, by
 * pull-to-refresh, by filterLoadDevices, by scrolling to the last row while loadingMore is false,
 * and by the retry button after an error. Setting pageNo to 1 before a load makes the reply
 * replace the rows instead of being appended, and loadingMore both blocks overlapping scroll loads
 * and stops paging once an empty page arrives.
 */
package com.valtalio.terminal.ui.fragment;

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
import com.valtalio.terminal.model.CardRecordInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.ui.LoadingView;
import com.valtalio.terminal.ui.SwipeRefreshLayoutCompat;
import com.valtalio.terminal.ui.adpter.DeviceExpendableAdapter;

import java.util.ArrayList;
import java.util.List;

public class DevicesFragment extends BaseFragment {
    LoadingView loadingView;
    SwipeRefreshLayoutCompat refreshLayout;
    private RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Index of the last fully visible row, updated on every scroll and compared with list.size() -
     * 1 to detect the end of the list.
     */
    int lastVisibleItem;
    /**
     * True while a scroll load is pending or after an empty page; only a reply with rows sets it
     * back to false.
     */
    boolean loadingMore;
    private DeviceExpendableAdapter adapter;

    int pageSize = 18;
    int pageNo = 1;
    String filterTag = "";
    String filterValue = "";

    List<CardRecordInfo.Item> list = new ArrayList<>();

    public static String ARGS_TAG = "args_tag";
    public static String ARGS_VALUE = "args_value";

    public DevicesFragment() {
    }

    public static DevicesFragment newInstance() {
        DevicesFragment fragment = new DevicesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_devices, container, false);
        TextView textviewTitle = (TextView) v.findViewById(R.id.textview_toolbar_title);
        textviewTitle.setText("设备在线");
        refreshLayout = (SwipeRefreshLayoutCompat) v.findViewById(R.id.id_swipe_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes onSuccess clear the current rows before adding the reply.
                pageNo = 1;
                loadData();
            }
        });
        refreshLayout.setNestedScrollingEnabled(true);

        loadingView = new LoadingView(v);

        recyclerView = v.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DeviceExpendableAdapter(context, list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 18 rows loaded, the load fires once row 17 is fully visible and
                // scrolling stops; setting loadingMore first keeps a second idle event from
                // starting another request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == list.size() - 1 && !loadingMore) {
                    loadingMore = true;
                    loadData();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnScrollListener(new DeviceExpendableAdapter.OnScrollListener() {
            @Override
            public void scrollTo(int position) {
                recyclerView.scrollToPosition(position);
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView.showLoading();
        loadData();
    }

    /**
     * Public entry for reloading from page 1 with the loading view shown; the filter itself is
     * read from the arguments inside loadData.
     */
    public void filterLoadDevices() {
        loadingView.showLoading();
        pageNo = 1;
        loadData();
    }

    void loadData() {
        // Arguments are read again on every load, so the filter follows whatever ARGS_TAG and
        // ARGS_VALUE hold at call time; a missing key gives null.
        if (getArguments() != null) {
            filterTag = getArguments().getString(ARGS_TAG);
            filterValue = getArguments().getString(ARGS_VALUE);
        }
        HttpUtil.get(Api.getUrlCardrecordList(pageSize, pageNo, filterValue, filterTag),
                new HandlerCallback<CardRecordInfo>(CardRecordInfo.class) {
                    @Override
                    public void onSuccess(CardRecordInfo data) {
                        refreshLayout.setRefreshing(false);
                        // A first-page reply replaces the rows; loadingMore is raised here and is
                        // only cleared below if the reply has rows.
                        if (pageNo == 1 && list.size() > 0) {
                            loadingMore = true;
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (!data.getList().isEmpty()) {
                            loadingView.hideLoading();
                            loadingMore = false;
                            // The page number comes from the reply, so the next scroll load
                            // requests whatever page the server returned.
                            pageNo = data.getPageNo();
                            adapter.addData(data.getList());
                        } else {
                            // An empty reply on a non-empty list leaves the rows as they are and
                            // keeps loadingMore true, which ends paging; only an empty list shows
                            // the empty view.
                            if (list.size() == 0) {
                                loadingView.showEmpty();
                            }
                        }
                    }

                    @Override
                    public void onError(MyException e) {
                        // Retry repeats the request with the current pageNo and filter;
                        // loadingMore keeps its value, so a failed scroll load stays blocked until
                        // a later reply with rows.
                        loadingView.showRetry(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                        refreshLayout.setRefreshing(false);
                        checkException(e);
                    }
                });
    }
}
