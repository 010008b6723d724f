/*
 * Shows a RecyclerView list of areas, each row a title and a checkbox, and keeps each bean's
 * isChecked in step with its box. setData swaps in a new list and redraws; until it is called the
 * list is null and getItemCount reports zero rows. Binding stores the row position as the checkbox
 * tag, and the adapter itself is the one checked-change listener for every box: it finds the bean
 * by that tag, stores the new state, then calls the outer listener. A tap anywhere on the row
 * flips the box and goes through that same path.
 */
package com.valtalio.terminal.ui.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.model.AreaInfo;

import java.util.List;

public class AreaBindingAdapter extends RecyclerView.Adapter<AreaBindingAdapter.ViewHolder>
        implements CompoundButton.OnCheckedChangeListener {
    Context context;
    List<AreaInfo.Bean> list;
    final OnItemClickListener listener;

    public AreaBindingAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<AreaInfo.Bean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.area_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        AreaInfo.Bean bean = list.get(position);
        // The title is region_name with every occurrence of the fixed text "专业版" removed.
        viewHolder.tvAreaTitle.setText(bean.region_name.replace("专业版", ""));
        // The listener is cleared here and set again after setChecked below, so binding a
        // recycled row whose box state differs from the bean does not call the outer listener.
        viewHolder.cheboxArea.setOnCheckedChangeListener(null);
        viewHolder.cheboxArea.setTag(position);
        if (bean.isChecked) {
            viewHolder.cheboxArea.setChecked(true);
        } else {
            viewHolder.cheboxArea.setChecked(false);
        }
        viewHolder.cheboxArea.setOnCheckedChangeListener(this);
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the box here fires onCheckedChanged, because the listener was set again
                // just above, so row taps and direct box taps reach the outer listener the same
                // way.
                viewHolder.cheboxArea.setChecked(!viewHolder.cheboxArea.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the adapter position stored at bind time; it indexes list to find which bean
        // changed.
        Integer tag = (Integer) buttonView.getTag();
        AreaInfo.Bean bean = list.get(tag);
        bean.isChecked = isChecked;
        listener.onItemClick(isChecked, bean);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View layout;
        TextView tvAreaTitle;
        CheckBox cheboxArea;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAreaTitle = itemView.findViewById(R.id.id_area_title);
            cheboxArea = itemView.findViewById(R.id.id_area_check);
            layout = itemView.findViewById(R.id.id_item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(boolean isChecked, AreaInfo.Bean bean);
    }
}
