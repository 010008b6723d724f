/*
 * Caches the header row's three count labels and its three tappable areas.
 * MainAdapter.bindHeaderHolder fills the counts from the header item and wires the total, online
 * and expire areas to their filter tags.
 */
package com.valtalio.terminal.ui.adpter;

import android.view.View;
import android.widget.TextView;

import com.valtalio.terminal.R;

public class MainHeaderHolder extends BaseViewHolder {
    TextView tvOnlineTotal;
    TextView tvAllTotal;
    TextView tvExpireTotal;

    View totalView;
    View onlineView;
    View expireView;

    public MainHeaderHolder(View itemView) {
        super(itemView);
        tvOnlineTotal = itemView.findViewById(R.id.id_worked_num);
        tvAllTotal = itemView.findViewById(R.id.id_all_num);
        tvExpireTotal = itemView.findViewById(R.id.id_expire_num);

        totalView = itemView.findViewById(R.id.id_to_all_page);
        onlineView = itemView.findViewById(R.id.id_to_online_page);
        expireView = itemView.findViewById(R.id.id_to_expire_page);
    }
}
