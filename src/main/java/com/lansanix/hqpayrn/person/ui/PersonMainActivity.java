/*
 * Supplies MainTabActivity with three tab descriptors through createFragments and, after the base
 * class's initData, asks the shared PersonPresenter to reload the accounts so that the tabs find a
 * current balance in AppContext2.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lansanix.hqpayrn.common.ui.MainTabActivity;
import com.lansanix.hqpayrn.common.ui.adapter.FragmentTab;
import com.lansanix.hqpayrn.person.PersonPresenter;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.ui.fragment.PersonBillFragment;
import com.lansanix.hqpayrn.person.ui.fragment.PersonHomeFragment;
import com.lansanix.hqpayrn.person.ui.fragment.PersonMeFragment;

/** The private user's main screen with three tabs: home, bills and me. */
public final class PersonMainActivity extends MainTabActivity {

    public static final Companion companion = new Companion();

    @Override
    public void initData(Bundle savedInstanceState) {
        // The base class's setup runs before the accounts reload is started.
        super.initData(savedInstanceState);
        // Loads the balance that the home and me tabs show.
        PersonPresenter.getInstance().refreshWithdrawable();
    }

    @Override
    public FragmentTab[] createFragments() {
        // Array order is tab order: home, bills, me.
        FragmentTab[] fragmentTabs = new FragmentTab[3];
        // Each tab follows the same steps: a title from a string resource, an icon, the fragment
        // class to show, then build() into its fixed slot.
        FragmentTab.Builder homeBuilder = new FragmentTab.Builder(getResources().getString(R.string.person_tab_home));
        homeBuilder.setIcon(R.drawable.person_tab_home);
        homeBuilder.setFragmentClass(PersonHomeFragment.class);
        fragmentTabs[0] = homeBuilder.build();
        FragmentTab.Builder billBuilder = new FragmentTab.Builder(getResources().getString(R.string.person_tab_bill));
        billBuilder.setIcon(R.drawable.person_tab_bill);
        billBuilder.setFragmentClass(PersonBillFragment.class);
        fragmentTabs[1] = billBuilder.build();
        FragmentTab.Builder meBuilder = new FragmentTab.Builder(getResources().getString(R.string.person_tab_me));
        meBuilder.setIcon(R.drawable.person_tab_me);
        meBuilder.setFragmentClass(PersonMeFragment.class);
        fragmentTabs[2] = meBuilder.build();
        return fragmentTabs;
    }

    /**
     * Private constructor: the single instance in the companion field is the way in.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * A null context starts nothing.
         */
        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, PersonMainActivity.class));
            }
        }
    }
}
