/*
 * Shows the main content screen: a toolbar title, a pull-to-refresh wrapper, and a RecyclerView
 * backed by TmpMainAdapter. onCreateView builds the views and the adapter. onActivityCreated then
 * shows the loading view and calls loadData, which fetches the test data. On success the response
 * is flattened into one banner row followed by one row per content item and given to the adapter.
 * On failure the loading view offers a retry that calls loadData again.
 */
package com.valtalio.terminal.ui.test;

import android.app.Activity;
import android.os.Bundle;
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
import com.valtalio.terminal.model.TmpContentEntity;
import com.valtalio.terminal.model.TmpMainInfo;
import com.valtalio.terminal.model.TmpWrapMainInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.ui.LoadingView;
import com.valtalio.terminal.ui.SwipeRefreshLayoutCompat;
import com.valtalio.terminal.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TmpMainFragment extends BaseFragment {

    private RecyclerView recyclerView;
    TmpMainAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    LoadingView loadingView;
    SwipeRefreshLayoutCompat refreshLayout;


    public static TmpMainFragment newInstance() {
        Bundle args = new Bundle();
        TmpMainFragment fragment = new TmpMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tmp_main, container, false);
        TextView title = view.findViewById(R.id.textview_toolbar_title);
        // The toolbar title is the app name string resource.
        title.setText(context.getResources().getString(R.string.app_name));
        refreshLayout = view.findViewById(R.id.id_swipe_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        // Lets the refresh wrapper take part in nested scrolling with the list inside it.
        refreshLayout.setNestedScrollingEnabled(true);

        // Wraps the inflated view so the loading and retry states can be shown on it.
        loadingView = new LoadingView(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with no data and shows no rows until loadData succeeds.
        adapter = new TmpMainAdapter(context);
        recyclerView.setAdapter(adapter);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Also sent when restored from saved state: the recreated view and adapter start empty.
        loadingView.showLoading();
        loadData();
    }


    /**
     * 获取网络数据
     */
    private void loadData() {

        // The callback is given TmpMainInfo.class as the response type; both callbacks use views
        // created in onCreateView.
        HttpUtil.get(Api.getUrlTestdata(), new HandlerCallback<TmpMainInfo>(TmpMainInfo.class) {
            @Override
            public void onSuccess(TmpMainInfo entity) {

                loadingView.hideLoading();

                List<TmpWrapMainInfo> data = new ArrayList<>();

                // The banner row is always added first, at position 0, whatever the response
                // holds.
                TmpWrapMainInfo wrapBanner = new TmpWrapMainInfo();
                wrapBanner.setBanners(entity.getBanners());
                wrapBanner.setViewType(TmpMainAdapter.TYPE_HEADER);
                data.add(wrapBanner);

                // Example: a response with three content items gives four rows, the header at
                // position 0 and cards at positions 1 to 3.
                for (TmpContentEntity content : entity.getContents()) {
                    TmpWrapMainInfo wrapContent = new TmpWrapMainInfo();
                    // Any type other than TYPE_HEADER gets the card layout in TmpMainAdapter.
                    wrapContent.setViewType(TmpMainAdapter.TYPE_CONTENT);
                    wrapContent.setContents(content);
                    data.add(wrapContent);
                }

                // Replaces the adapter's whole list and redraws it.
                adapter.setData(data);
            }

            @Override
            public void onError(MyException e) {
                // A retry click sends the same request again, and its result comes back through
                // these same callbacks.
                loadingView.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
                // The exception is then passed to checkException for the base fragment's shared
                // handling.
                checkException(e);
            }
        });
    }
}
