package com.valtalio.terminal.view.viewpagercopy;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The support ViewPager, under the name the banner code uses.
 */
public class ViewPagerCopy extends ViewPager {

    public ViewPagerCopy(Context context) {
        super(context);
    }

    public ViewPagerCopy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Page callbacks; the same as the support ViewPager's. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
