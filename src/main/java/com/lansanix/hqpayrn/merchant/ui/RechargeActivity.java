/*
 * Opens the merchant recharge screen as three tabs, online, offline and record, each built from a
 * title string and its fragment class. The base RechargeTabActivity takes the array from
 * createPages, and initData only adds the title on top of the base setup.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lansanix.hqpayrn.common.ui.adapter.FragmentTab;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.ui.finance.RechargeOfflineFragment;
import com.lansanix.hqpayrn.merchant.ui.finance.RechargeOnlineFragment;
import com.lansanix.hqpayrn.merchant.ui.finance.RechargeRecordFragment;

/** Merchant recharge: online, offline (bank transfer) and record tabs. */
public final class RechargeActivity extends RechargeTabActivity {
    public static final Launcher launcher = new Launcher();

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleRes(R.string.home_recharge);
    }

    @Override
    public FragmentTab[] createPages() {
        // Each builder takes the tab title from resources and is given the fragment class to show.
        FragmentTab.Builder online = new FragmentTab.Builder(getResources().getString(R.string.recharge_online));
        online.setFragmentClass(RechargeOnlineFragment.class);
        FragmentTab.Builder offline = new FragmentTab.Builder(getResources().getString(R.string.recharge_offline));
        offline.setFragmentClass(RechargeOfflineFragment.class);
        FragmentTab.Builder record = new FragmentTab.Builder(getResources().getString(R.string.recharge_record));
        record.setFragmentClass(RechargeRecordFragment.class);
        // Array order is tab order: online first, then offline, then the record list.
        return new FragmentTab[]{online.build(), offline.build(), record.build()};
    }

    public static final class Launcher {
        /** A null context starts nothing. */
        public void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, RechargeActivity.class));
            }
        }
    }
}
