/*
 * Pager adapter that shows one prebuilt ImageView per banner entry, loading each entry's image URL
 * into the view at the same position through Glide.
 */
package com.valtalio.terminal.view.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valtalio.terminal.model.BannerEntity;
import com.valtalio.terminal.view.viewpagercopy.PagerAdapterCopy;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapterCopy {


    Context context;

    List<ImageView> list;

    List<BannerEntity> data;

    public BannerPagerAdapter(Context context, List<ImageView> list, List<BannerEntity> data) {
        this.context = context;
        this.list = list;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The page count follows the view list, so data needs at least as many entries.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = list.get(position);
        // The same ImageView instance is added here and removed in destroyItem, and it is returned
        // as the page key, which isViewFromObject compares by identity.
        container.addView(imageView);
        String url =  data.get(position).getImgUrl();
        Glide.with(context).load(url).into(imageView);
        return list.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(list.get(position));
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
