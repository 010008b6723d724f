/*
 * Drives an auto-scrolling image banner. bindBannerItem builds one indicator dot and one ImageView
 * per entry, attaches the adapter and listeners, and starts a timer loop on BannerHandler. Each
 * AUTO_SCROLL tick advances one page, goes back to the first page after the last, and queues the
 * next tick five seconds later. ChildViewPager's down callback sets pauseScroll, and a single tap
 * forwards the current page to the OnItemClickListener. setContainerView or setContainerActivity
 * must run before bindBannerItem so that the pager and the dot container are found.
 */
package com.valtalio.terminal.view.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtalio.terminal.R;
import com.valtalio.terminal.model.BannerEntity;
import com.valtalio.terminal.view.viewpagercopy.ChildViewPager;
import com.valtalio.terminal.view.viewpagercopy.ViewPagerCopy;
import com.valtalio.terminal.view.viewpagercopy.ViewPagerScroller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CustomBanner {
    static final int STOP_SCROLL    = 0;
    static final int AUTO_SCROLL    = 1;

    Context context;

    BannerHandler handler;

    LinearLayout dotContainer;
    ChildViewPager banner;

    /**
     * Set from ChildViewPager's down callback; while it is true, ticks keep rescheduling but do
     * not move the page.
     */
    boolean pauseScroll = false;
    /**
     * Index of the shown page, kept in step by onPageSelected and reset to 0 when the banner
     * wraps.
     */
    int currentIndex;
    ImageView[] dots;
    List<BannerEntity> bannerData;

    BannerPagerAdapter bannerPagerAdapter;

    OnItemClickListener listener;

    public CustomBanner (Context context) {
        this.context = context;
        // The handler holds this object only weakly, so delayed messages in the queue do not keep
        // the banner reachable.
        handler = new BannerHandler(this);
    }

    /**
     * 通过外部容器view找到viewpager(id:'viewpager_banner')和指示点容器(id:'dot_container')
     * 然后操作之
     * @param view 外部容器view
     */
    public void setContainerView(View view) {
        banner = view.findViewById(R.id.viewpager_banner);
        dotContainer = view.findViewById(R.id.dot_container);
    }

    /**
     * 通过Activity找到viewpager(id:'viewpager_banner')和指示点容器(id:'dot_container')
     * 然后操作之
     * @param activity 外部容器Activity
     */
    public void setContainerActivity(Activity activity) {
        banner = activity.findViewById(R.id.viewpager_banner);
        dotContainer = activity.findViewById(R.id.dot_container);
    }

    public void bindBannerItem(List<BannerEntity> data) {
        // Null or empty data returns before any view is touched, leaving the previous banner in
        // place.
        if (data == null || data.isEmpty()) return;
        bannerData = data;

        int bannerSize = data.size();
        dots = new ImageView[bannerSize];
        dotContainer.removeAllViews();

        for (int i = 0; i < bannerSize; i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp4);
            dot.setLayoutParams(params);
            dot.setImageResource(R.drawable.dot_select);

            dotContainer.addView(dot);

            dots[i] = (ImageView) dotContainer.getChildAt(i);
            // A disabled dot marks the selected page; all dots start enabled, and dot 0 is then
            // disabled for the first page.
            dots[i].setEnabled(true);
        }
        dots[0].setEnabled(false);

        List<ImageView> bannerViewList = new ArrayList<>();
        for (int i = 0; i < dots.length; i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(params);
            bannerViewList.add(iv);
        }

        bannerPagerAdapter = new BannerPagerAdapter(context, bannerViewList, data);
        banner.setAdapter(bannerPagerAdapter);
        banner.addOnPageChangeListener(new ViewPagerCopy.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {}

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.length; i++) {
                    dots[i].setEnabled(true);
                }
                // Re-enables every dot, then disables only the new page's dot, e.g. moving to page
                // 2 of 3 leaves dots 0 and 1 enabled.
                dots[position].setEnabled(false);
                currentIndex = position;
            }

            @Override public void onPageScrollStateChanged(int i) {}
        });

        banner.setOnSingleDownListener(new ChildViewPager.OnSingleDownListener() {
            @Override
            public void onSingleDown(boolean pauseScroll) {
                // When no pause is reported, any queued tick is dropped and a new one is set for 3
                // seconds, so the banner waits after a touch before moving.
                if(!pauseScroll) {
                    handler.removeMessages(AUTO_SCROLL);
                    handler.sendEmptyMessageDelayed(AUTO_SCROLL, 3000);
                }
                CustomBanner.this.pauseScroll = pauseScroll;
            }
        });

        banner.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                if (listener != null){
                    listener.onItemClick(banner.getCurrentItem());
                }
            }
        });


        currentIndex = 0;

        ViewPagerScroller viewPagerScroller = new ViewPagerScroller(context);
        viewPagerScroller.initViewPagerScroll(banner);

        // The first tick fires after five seconds; each tick schedules the next.
        handler.sendEmptyMessageDelayed(AUTO_SCROLL, 5 * 1000);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    private static class BannerHandler extends Handler {

        WeakReference<CustomBanner> weakRef;
        BannerHandler(CustomBanner banner) {
            weakRef = new WeakReference<CustomBanner>(banner);
        }

        @Override
        public void handleMessage(Message msg) {
            CustomBanner banner = weakRef.get();
            if (banner == null) return;
            switch (msg.what) {
                case AUTO_SCROLL:
                    if (banner.bannerData == null) return;
                    // With three entries the index goes 0, 1, 2; at 2, 2 + 1 equals the size, so
                    // the else branch wraps instead of advancing.
                    if (banner.currentIndex + 1 < banner.bannerData.size() && !banner.pauseScroll) {
                        banner.banner.setCurrentItem(banner.currentIndex + 1, true);
                        // Drops any other pending tick, such as one queued by a touch, so only the
                        // one sent below stays in the queue.
                        if(hasMessages(AUTO_SCROLL)) {
                            removeMessages(AUTO_SCROLL);
                        }
                    } else if (banner.currentIndex + 1 == banner.bannerData.size() && !banner.pauseScroll) {
                        // Setting the adapter again is how the pager is sent back to the start;
                        // the index and dots are reset by hand to page 0.
                        banner.banner.setAdapter(banner.bannerPagerAdapter);
                        banner.currentIndex = 0;
                        for (int i = 0; i < banner.dots.length; i++) {
                            banner.dots[i].setEnabled(true);
                        }
                        banner.dots[0].setEnabled(false);
                    }
                    // Runs even while paused, so the loop keeps checking pauseScroll and resumes
                    // on its own.
                    sendEmptyMessageDelayed(AUTO_SCROLL, 5 * 1000);
                    break;
                case STOP_SCROLL:
                    // Cancels the pending tick, which ends the loop until another AUTO_SCROLL is
                    // sent.
                    if (hasMessages(AUTO_SCROLL)) {
                        removeMessages(AUTO_SCROLL);
                    }
                    break;
            }
        }
    }
}
