/*
 * Common holder type so one adapter can mix parent, child, header and footer rows.
 */
package com.valtalio.terminal.ui.adpter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(View view) {
        super(view);
    }
}
