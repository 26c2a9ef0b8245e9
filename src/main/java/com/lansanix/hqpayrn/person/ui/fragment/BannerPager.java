/*
 * Drives a home-page banner held in a ViewPager. The caller passes the views and the interval to
 * the constructor, gives images and titles to setData, and then calls setupViews, which builds the
 * BannerPagerAdapter and connects page changes to showPage. start then posts nextPage, which moves
 * forward one page and posts itself again. setBannerItems hands the click targets to the adapter,
 * so setupViews must have run first.
 */
package com.lansanix.hqpayrn.person.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lansanix.hqpayrn.person.R;

import java.util.List;

/**
 * Turns a ViewPager into the home page banner: pages through the pictures every interval, shows the
 * current page's title and marks the current dot.
 */
public class BannerPager {
    private final Context context;
    private final ViewPager viewPager;
    private final TextView titleView;
    private final List<View> dots;
    private final int interval;
    /**
     * Set by setData and read by setupViews, so setData has to come first; titles are indexed by
     * page position.
     */
    private List<SimpleDraweeView> images;
    private String[] titles;
    private BannerPagerAdapter adapter;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // With no adapter, or with a single page, there is nothing to move to, but the
            // runnable still posts itself again.
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                // Wraps back to the first page: with 3 pages, page 2 goes to (2 + 1) % 3 = 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            // Posted on the pager, so it stops once the pager leaves the window.
            viewPager.postDelayed(this, interval);
        }
    };

    public BannerPager(Context context, ViewPager viewPager, TextView titleView, List<View> dots, int interval) {
        this.context = context;
        this.viewPager = viewPager;
        this.titleView = titleView;
        this.dots = dots;
        this.interval = interval;
    }

    public void setData(List<SimpleDraweeView> images, String[] titles) {
        this.images = images;
        this.titles = titles;
    }

    public void setupViews() {
        adapter = new BannerPagerAdapter(images, viewPager, context);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        showPage(0);
    }

    public void start() {
        // Removing any pending post first keeps repeated start calls from running several loops at
        // once.
        viewPager.removeCallbacks(nextPage);
        viewPager.postDelayed(nextPage, interval);
    }

    public void setBannerItems(List<BannerItem> bannerItems) {
        adapter.setBannerItems(bannerItems);
    }

    private void showPage(int position) {
        // Positions past the end of titles leave the title text unchanged.
        if (titleView != null && titles != null && position < titles.length) {
            titleView.setText(titles[position]);
        }
        if (dots != null) {
            for (int i = 0; i < dots.size(); i++) {
                View dot = dots.get(i);
                if (dot != null) {
                    // Only the dot at the current position gets the focused drawable; the others
                    // are reset to normal.
                    dot.setBackgroundResource(i == position ? R.drawable.ic_dot_focused : R.drawable.ic_dot_normal);
                }
            }
        }
    }
}
