package com.valtalio.terminal.view.viewpagercopy;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.valtalio.terminal.util.LogUtil;

import java.lang.reflect.Field;

/**
 * A Scroller that takes a fixed, longer time for every page change, so automatic page turns are
 * slow enough to follow.
 */
public class ViewPagerScroller extends Scroller {

    /** Length of each page-change scroll in milliseconds. */
    private final int scrollDuration = 1000;

    public ViewPagerScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    /**
     * Puts this scroller in place of the pager's own one (its private mScroller field). If the
     * field cannot be set, the pager keeps its own scroller.
     */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            LogUtil.e("ViewPagerScroller", "cannot set the pager's scroller: " + e);
        }
    }
}
