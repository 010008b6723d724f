/*
 * Binds one expandable card row: remaining days, titles, IP, area, and an arrow icon whose
 * rotation shows whether the row is open. The row's click handler calls the
 * ExpendItemClickListener, which in DeviceExpendableAdapter inserts or removes the child row just
 * below. It then flips item.isExpand and animates the icon between 0 and 90 degrees. Because
 * isExpand lives on the item and not the holder, a recycled holder rebinds to the right rotation.
 */
package com.valtalio.terminal.ui.adpter;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.model.CardRecordInfo;

public class DeviceParentHolder extends BaseViewHolder {
    private Context mContext;
    private View containerLayout;
    private ImageView expand;
    TextView tvCardTitle;
    TextView tvCardname;
    TextView tvCardEndday;
    TextView tvUseIp;
    TextView tvArea;

    public DeviceParentHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        containerLayout = itemView.findViewById(R.id.container);
        expand = itemView.findViewById(R.id.expend);
        expand.setLayoutParams(expand.getLayoutParams());

        tvCardTitle = itemView.findViewById(R.id.id_card_title);
        tvCardname = itemView.findViewById(R.id.id_cardname);
        tvCardEndday = itemView.findViewById(R.id.id_expire_date);
        tvUseIp = itemView.findViewById(R.id.id_used_ip);
        tvArea = itemView.findViewById(R.id.id_used_ip_area);
    }

    public void bindView(final CardRecordInfo.Item item, final ExpendItemClickListener listener) {
        long remain = item.endtime - System.currentTimeMillis();
        // Milliseconds left divided by 86,400,000 per day, clamped at zero once expired; for
        // example 129,600,000 ms left gives 1.5 days.
        float remainDays = remain < 0 ? 0.0f : 1.0f * remain / (24 * 3600 * 1000);
        String txt = String.format(mContext.getResources().getString(R.string.remain_time), remainDays);
        SpannableString contentStyled = new SpannableString(txt);
        // Colours the text from index 2 up to, but not including, the last character; for a
        // 12-character string that is indices 2 through 10.
        contentStyled.setSpan(new ForegroundColorSpan(Color.parseColor("#f7353e")), 2, contentStyled.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCardEndday.setText(contentStyled);

        // Prefixing the empty string turns each value, whatever its type, into a String for
        // setText.
        tvCardTitle.setText(""+item.subname);
        tvCardname.setText(""+item.ordername);
        tvUseIp.setText("IP: "+item.ip);
        tvArea.setText(""+item.area);

        // Sets the resting rotation from isExpand so a recycled view does not keep the previous
        // item's arrow angle.
        if (item.isExpand) {
            expand.setRotation(90);
        } else {
            expand.setRotation(0);
        }

        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == listener) return;

                // The listener runs before isExpand changes, so it sees the item's old state while
                // it adds or removes the child row.
                if (item.isExpand) {
                    listener.onHideChildren(item);
                    item.isExpand = false;
                    rotationExpandIcon(90, 0);
                } else {
                    listener.onExpandChildren(item);
                    item.isExpand = true;
                    rotationExpandIcon(0, 90);
                }
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void rotationExpandIcon(float from, float to) {
        // Below this API level no animation runs and the icon keeps its current rotation until the
        // row is bound again.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
            valueAnimator.setDuration(500);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    expand.setRotation((Float) valueAnimator.getAnimatedValue());
                }
            });
            valueAnimator.start();
        }
    }
}
