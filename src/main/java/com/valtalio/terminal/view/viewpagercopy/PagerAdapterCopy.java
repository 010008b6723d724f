package com.valtalio.terminal.view.viewpagercopy;

import android.support.v4.view.PagerAdapter;

/**
 * Base adapter for the pagers in this package; all the work is the support PagerAdapter's.
 */
public abstract class PagerAdapterCopy extends PagerAdapter {
}
