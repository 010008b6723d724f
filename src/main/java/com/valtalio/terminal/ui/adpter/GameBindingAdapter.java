/*
 * Lists game branch names; tapping a title passes that row's bean to the outer listener. setData
 * replaces the list and redraws, and a null list counts as zero rows. The adapter is the single
 * click listener for every title view: binding stores the bean as the view's tag and onClick reads
 * it back, so the handler needs no position lookup.
 */
package com.valtalio.terminal.ui.adpter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.model.GameListInfo;

import java.util.List;

public class GameBindingAdapter extends RecyclerView.Adapter<GameBindingAdapter.ViewHolder>
        implements View.OnClickListener {
    Context context;
    final OnItemClickListener listener;
    List<GameListInfo.Bean> list;

    public GameBindingAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }
    public void setData(List<GameListInfo.Bean> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.game_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        GameListInfo.Bean bean = list.get(position);
        viewHolder.tvGameTitle.setText(bean.branchName);
        viewHolder.tvGameTitle.setOnClickListener(this);
        // The tag is rewritten on every bind, so a recycled view always carries the bean it
        // currently shows.
        viewHolder.tvGameTitle.setTag(bean);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onClick(View v) {
        // Only clicks from the title view id are forwarded; other views sharing this listener are
        // ignored.
        if (v.getId() == R.id.id_game_title) {
            listener.onItemClick((GameListInfo.Bean) v.getTag());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvGameTitle;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvGameTitle = (TextView)itemView.findViewById(R.id.id_game_title);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(GameListInfo.Bean bean);
    }


}
