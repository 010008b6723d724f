/*
 * Shows a bottom-anchored dialog that lists the areas of a branch, lets the user tick areas, and
 * returns the picks as comma-joined names and ids. newInstance stores branchID and num as
 * arguments, and onStart fetches the area list with them, sorts it by name and hands it to the
 * adapter. The adapter's selection callbacks add to or remove from areaIDList, which the complete
 * button reads to build the result for the listener set through setListener. Request errors show a
 * toast and are passed on to the base class's checkException.
 */
package com.valtalio.terminal.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.common.MyException;
import com.valtalio.terminal.model.AreaInfo;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.net.HandlerCallback;
import com.valtalio.terminal.net.HttpUtil;
import com.valtalio.terminal.ui.adpter.AreaBindingAdapter;
import com.valtalio.terminal.util.DeviceUtil;
import com.valtalio.terminal.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AreaBindingDialog extends BaseDialogFragment {

    RecyclerView recyclerView;
    Activity activity;
    AreaBindingAdapter adapter;
    /**
     * Selected areas in the order they were ticked; the contains check in the item callback keeps
     * out duplicates, and remove matches by equals.
     */
    List<AreaInfo.Bean> areaIDList = new ArrayList<>();
    OnClickListener listener;

    public static AreaBindingDialog newInstance(String branchID, String num) {

        Bundle args = new Bundle();
        args.putString("branchID", branchID);
        args.putString("num", num);
        AreaBindingDialog fragment = new AreaBindingDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the Activity for the screen-width lookup, while the base class keeps the Context used
     * for inflating and toasts.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_area_binding, null, false);

        Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // The width is the screen width minus 100 pixels, which leaves a side margin.
        lp.width = DeviceUtil.getScreenWidth(activity) - 100;
        window.setAttributes(lp);


        TextView tvTitle = rootView.findViewById(R.id.dialog_title);
        tvTitle.setText("绑定区域(最多5个)");
        rootView.findViewById(R.id.dialog_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // More than five picks are refused with a toast and the dialog stays open; zero
                // picks go through and give two empty strings.
                if (areaIDList.size() > 5) {
                    ToastUtil.show(context, "最大只能绑定5个区域");
                    return;
                }

                StringBuilder areaNames = new StringBuilder();
                StringBuilder areaIds = new StringBuilder();
                for (int i = 0; i < areaIDList.size(); i++) {
                    AreaInfo.Bean bean = areaIDList.get(i);
                    // Names are cut to their first two characters; for example, picks "North" (id
                    // 3) and "Up" (id 7) give "No,Up" and "3,7", in the order they were ticked.
                    if (bean.region_name.length() > 2) {
                        areaNames.append(bean.region_name.substring(0, 2));
                    } else {
                        areaNames.append(bean.region_name);
                    }
                    areaIds.append(bean.region_id);
                    if (i < areaIDList.size() - 1) {
                        areaIds.append(",");
                        areaNames.append(",");
                    }
                }
                // The listener is called directly, so setListener must have been called before the
                // user taps complete.
                listener.onCallback(areaNames.toString(), areaIds.toString());
                dismiss();
            }
        });
        recyclerView = rootView.findViewById(R.id.recycler_view);

        adapter = new AreaBindingAdapter(context, new AreaBindingAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(boolean isSelected, AreaInfo.Bean info) {
                if (!isSelected) {
                    areaIDList.remove(info);
                } else if (!areaIDList.contains(info)) {
                    areaIDList.add(info);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This runs on every start, so the list is fetched again each time the dialog becomes
        // visible.
        laodAearList();

    }

    void laodAearList() {
        HttpUtil.get(Api.getAreaList(
                getArguments().getString("branchID"),
                getArguments().getString("num")
        ), new HandlerCallback<AreaInfo>(AreaInfo.class) {
            @Override
            public void onError(MyException e) {
                ToastUtil.show(context, e.getErrMsg() + "");
                checkException(e);
            }

            @Override
            public void onSuccess(AreaInfo areaInfo) {
                // A null response or a null list leaves the adapter as it was.
                if (areaInfo == null || areaInfo.list == null) {
                    return;
                }

                // Sorts in place with String.compareTo on region_name, which orders by character
                // code, not by locale.
                Collections.sort(areaInfo.list, new Comparator<AreaInfo.Bean>() {
                    @Override
                    public int compare(AreaInfo.Bean bean, AreaInfo.Bean t1) {
                        return bean.region_name.compareTo(t1.region_name);
                    }
                });
                adapter.setData(areaInfo.list);
            }
        });
    }

    public interface OnClickListener {
        void onCallback(String areaNames, String areaIDs);
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public AreaBindingDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }
}
