/*
 * Merchant home shell built on MainTabActivity. It overrides createFragments to supply three tab
 * definitions, whose array order is the tab order. Once the base set-up is done, it also starts
 * the merchant session singleton.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansanix.hqpayrn.common.ui.MainTabActivity;
import com.lansanix.hqpayrn.common.ui.adapter.FragmentTab;
import com.lansanix.hqpayrn.merchant.MerchantPresenter;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.ui.finance.HomeFragment;
import com.lansanix.hqpayrn.merchant.ui.finance.MeFragment;
import com.lansanix.hqpayrn.merchant.ui.finance.MerchantReportFragment;

import java.util.HashMap;

public final class MerchantMainActivity extends MainTabActivity {

    private HashMap<Integer, View> viewCache;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Base tab set-up runs before the merchant session is started.
        super.initData(savedInstanceState);
        MerchantPresenter.MerchantSession.getInstance().start();
    }

    /**
     * Caches each view after its first lookup; an unresolved id is stored as null and is searched
     * again on later calls.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public FragmentTab[] createFragments() {
        // Slots are filled by index, so 0 is Home, 1 is Report and 2 is Me. Each builder takes the
        // localized title, a selector icon and the fragment class to show.
        FragmentTab[] fragmentTabs = new FragmentTab[3];
        FragmentTab.Builder homeBuilder = new FragmentTab.Builder(getResources().getString(R.string.home_title));
        homeBuilder.setIcon(R.drawable.home_selector);
        homeBuilder.setFragmentClass(HomeFragment.class);
        fragmentTabs[0] = homeBuilder.build();
        FragmentTab.Builder reportBuilder = new FragmentTab.Builder(getResources().getString(R.string.report_title));
        reportBuilder.setIcon(R.drawable.report_selector);
        reportBuilder.setFragmentClass(MerchantReportFragment.class);
        fragmentTabs[1] = reportBuilder.build();
        FragmentTab.Builder meBuilder = new FragmentTab.Builder(getResources().getString(R.string.me_title));
        meBuilder.setIcon(R.drawable.me_selector);
        meBuilder.setFragmentClass(MeFragment.class);
        fragmentTabs[2] = meBuilder.build();
        return fragmentTabs;
    }

    public static final Companion Companion = new Companion();

    public final static class Companion {

        public final void start(Context context) {
            // Plain launch with no extras.
            context.startActivity(new Intent(context, MerchantMainActivity.class));
        }

        private Companion() {
        }
    }

}
