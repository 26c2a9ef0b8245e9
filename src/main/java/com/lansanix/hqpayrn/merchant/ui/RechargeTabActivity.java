/*
 * Shows the pages a subclass supplies as tabs bound to a pager, and lets callers switch pages from
 * code. initData builds a TabPagerAdapter from createPages and attaches it to the pager. It then
 * links the TabLayout to that pager and restyles each generated tab with a custom view, text size,
 * color selector, icon and text taken from the adapter. showPage hands an arbitrary condition
 * object to the target page when it is a BaseLazyFragment, then selects that page. The adapter
 * field is set only in initData, so showPage throws if it runs first.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.lansanix.hqpayrn.base.util.ColorUtils;
import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.common.ui.adapter.FragmentTab;
import com.lansanix.hqpayrn.common.ui.adapter.TabPagerAdapter;
import com.lansanix.hqpayrn.common.ui.fragment.BaseLazyFragment;
import com.lansanix.hqpayrn.common.ui.view.NoTouchViewPager;
import com.lansanix.hqpayrn.merchant.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public abstract class RechargeTabActivity extends TitleBarActivity {
    /**
     * Assigned only in initData. Every read checks it for null and throws an
     * uninitialized-property error, so it behaves as a late-initialized field.
     */
    private TabPagerAdapter adapter;
    /**
     * Maps a view id to the View found for it. findViewCached creates it lazily and this class
     * never clears it, so cached views live as long as the activity.
     */
    private HashMap viewCache;

    /**
     * The array order becomes the tab order, with index 0 as the first tab.
     */
    public abstract FragmentTab[] createPages();

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_recharge;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The back button finishes this activity. The callback returns Unit because its Function1
        // type expects a Kotlin unit result.
        setBackClickListener(new Function1() {
            @Override
            public final Object invoke(final Object obj) {
                final View view = (View) obj;
                Intrinsics.checkParameterIsNotNull(view, "it");
                finish();
                return Unit.INSTANCE;
            }
        });
        final FragmentManager supportFragmentManager = this.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(supportFragmentManager, "supportFragmentManager");
        final FragmentTab[] createPages = this.createPages();
        // The adapter is built from the subclass pages before any view is touched, because the
        // pager and every tab below read from it.
        this.adapter = new TabPagerAdapter(supportFragmentManager, this, createPages);
        final NoTouchViewPager noTouchViewPager = (NoTouchViewPager) this.findViewCached(R.id.recharge_vp);
        Intrinsics.checkExpressionValueIsNotNull(noTouchViewPager, "recharge_vp");
        final TabPagerAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        noTouchViewPager.setAdapter(adapter);
        ((TabLayout) this.findViewCached(R.id.recharge_tab)).setupWithViewPager((NoTouchViewPager) this.findViewCached(R.id.recharge_vp));
        final TabPagerAdapter adapter1 = this.adapter;
        if (adapter1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // Visits indices 0 to getCount()-1. With three pages it styles tabs 0, 1 and 2; with zero
        // pages the body never runs.
        final IntIterator iterator = RangesKt.until(0, adapter1.getCount()).iterator();
        while (iterator.hasNext()) {
            final int actual = iterator.nextInt();
            final TabLayout.Tab tab = ((TabLayout) this.findViewCached(R.id.recharge_tab)).getTabAt(actual);
            if (tab != null) {
                // Setting the custom view must come first, because the size and color steps look
                // up android.R.id.text1 inside it. If the layout lacks that id, both steps are
                // skipped.
                tab.setCustomView(R.layout.item_main_tab);
            }
            if (tab != null) {
                final View customView = tab.getCustomView();
                if (customView != null) {
                    final TextView textView = (TextView) customView.findViewById(android.R.id.text1);
                    if (textView != null) {
                        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the label is drawn at 14sp.
                        textView.setTextSize(2, 14.0f);
                    }
                }
            }
            if (tab != null) {
                final View customView2 = tab.getCustomView();
                if (customView2 != null) {
                    final TextView textView2 = (TextView) customView2.findViewById(android.R.id.text1);
                    if (textView2 != null) {
                        // A color state list, so the label color follows the tab's state as the
                        // selector resource defines it.
                        textView2.setTextColor(ColorUtils.instance.getColorStateList(this, R.color.recharge_tab_selector));
                    }
                }
            }
            // Icon and text are set only on tabs that exist for the index.
            if (tab == null) {
                continue;
            }
            final TabPagerAdapter adapter2 = this.adapter;
            if (adapter2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            // Icon and text come from the adapter at the same index as the tab, which keeps them
            // aligned with the page order from createPages.
            tab.setIcon(adapter2.getTabIcon(actual));
            final TabPagerAdapter adapter3 = this.adapter;
            if (adapter3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            tab.setText(adapter3.getTabText(actual));
        }
    }

    // Looks up a view once and keeps it cached by id.
    public View findViewCached(final int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view;
        // A stored null counts as a miss, so ids that were not found are looked up again on each
        // call. Found views are served from the map afterwards.
        if ((view = (View) this.viewCache.get(Integer.valueOf(viewId))) == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Indices at or past the page count are ignored without error. For example, with three pages
     * showPage(3, x) changes nothing and passes no condition.
     */
    public final void showPage(final int n, final Object condition) {
        final TabPagerAdapter adapter = this.adapter;
        Object fragmentAt = null;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        if (n < adapter.getCount()) {
            final TabPagerAdapter adapter2 = this.adapter;
            if (adapter2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            fragmentAt = adapter2.getFragmentAt(n);
            // Pages that are not BaseLazyFragment are still selected but receive no condition.
            if (!(fragmentAt instanceof BaseLazyFragment)) {
                fragmentAt = null;
            }
            BaseLazyFragment baseLazyFragment = (BaseLazyFragment) fragmentAt;
            if (baseLazyFragment != null) {
                // The condition is handed over before the pager moves to the page.
                baseLazyFragment.setCondition(condition);
            }
            final NoTouchViewPager noTouchViewPager = (NoTouchViewPager) this.findViewCached(R.id.recharge_vp);
            Intrinsics.checkExpressionValueIsNotNull(noTouchViewPager, "recharge_vp");
            noTouchViewPager.setCurrentItem(n);
        }
    }

}
