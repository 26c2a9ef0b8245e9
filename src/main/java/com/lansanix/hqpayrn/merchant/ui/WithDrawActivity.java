/*
 * Screen with two tabs, withdrawal application first and withdrawal records second, built on
 * RechargeTabActivity, which takes its pages from createPages. It also keeps its own view lookup
 * cache and a launcher for starting it.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansanix.hqpayrn.common.ui.adapter.FragmentTab;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.ui.finance.WithdrawRecordFragment;
import com.lansanix.hqpayrn.merchant.ui.finance.WithdrawApplyFragment;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

//提现申请与记录
public final class WithDrawActivity extends RechargeTabActivity {
    /**
     * Backs findViewCached and is created on first lookup.
     */
    private HashMap viewCache12;

    public WithDrawActivity() {
        super();
    }
    public static final WithDrawActivity.Launcher launcher = new WithDrawActivity.Launcher(null);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NotNull
    @Override
    public FragmentTab[] createPages() {
        // Each tab is built from a string resource title and a fragment class; the array order
        // sets the tab order.
        String applyTitle = this.getResources().getString(R.string.withDraw_apply);
        FragmentTab.Builder applyBuilder = new FragmentTab.Builder(applyTitle);
        applyBuilder.setFragmentClass(WithdrawApplyFragment.class);
        String recordTitle = this.getResources().getString(R.string.withDraw_record);
        FragmentTab.Builder recordBuilder = new FragmentTab.Builder(recordTitle);
        recordBuilder.setFragmentClass(WithdrawRecordFragment.class);

        return new FragmentTab[]{applyBuilder.build(), recordBuilder.build()};
    }

    @Override
    public View findViewCached(int theId) {
        if (this.viewCache12 == null) {
            this.viewCache12 = new HashMap();
        }

        View view = (View) this.viewCache12.get(theId);
        if (view == null) {
            view = this.findViewById(theId);
            this.viewCache12.put(theId, view);
        }

        return view;
    }

    public static final class Launcher {
        /**
         * Does nothing for a null context.
         */
        public void start(@Nullable Context ctx) {
            if (ctx == null) {
                return;
            }
            Intent intent = new Intent(ctx, WithDrawActivity.class);
            ctx.startActivity(intent);
        }
        public Launcher(DefaultConstructorMarker marker) {
        }
    }
}
