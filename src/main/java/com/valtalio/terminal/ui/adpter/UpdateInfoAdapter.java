/*
 * Backs a ListView with an array of strings: getCount sizes the list from the array, and getView
 * builds a padded grey TextView once and then reuses it, setting the string at each position.
 */
package com.valtalio.terminal.ui.adpter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * ListView adapter showing one plain text row per string, in array order.
 */
public class UpdateInfoAdapter extends BaseAdapter {
    Context context;
    String[] items;

    public UpdateInfoAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so the list shows no rows.
        return items == null ? 0 : items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, as the rows have no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView only ever returns TextViews, so a recycled row can be cast directly.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            // 4 dp turned into pixels for this screen's density; at density 2 that is 8 px.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Color.parseColor("#333333"));
        }
        textView.setText(items[position]);
        return textView;
    }
}
