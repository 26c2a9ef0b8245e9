/*
 * Merchant "more functions" screen built on MoreFunActivity. createItems lists four entries, each
 * with a numeric id, a localized label and an icon. onItemClick routes a tapped entry by that id
 * to the recharge, withdraw, bill or message screen. The ids in both methods must stay in step,
 * because routing uses only the id. Withdrawal goes through a pattern check first when a stored
 * preference says so.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.ColorUtils;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.DefaultPatternCheckingActivity;
import com.lansanix.hqpayrn.common.ui.MessageActivity;
import com.lansanix.hqpayrn.common.ui.MoreFunActivity;
import com.lansanix.hqpayrn.merchant.R;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.collections.CollectionsKt;

public final class MerchantMoreActivity extends MoreFunActivity {

    private HashMap<Integer, View> viewCache;

    /**
     * Caches each view after its first lookup; an id that findViewById cannot resolve is stored as
     * null and looked up again each time.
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
    public ArrayList<MoreFunActivity.MoreFunItem> createItems() {
        // Ids 1 to 4 stand for recharge, withdraw, bill and message, and onItemClick relies on
        // exactly these values.
        return CollectionsKt.arrayListOf(new MoreFunActivity.MoreFunItem(1,
                        ToastExtKt.getString(R.string.home_recharge,
                                MerchantMoreActivity.this),
                        ColorUtils.instance.getDrawable(MerchantMoreActivity.this, R.mipmap.home_cz)),
                new MoreFunActivity.MoreFunItem(2,
                        ToastExtKt.getString(R.string.home_with_draw,
                                MerchantMoreActivity.this),
                        ColorUtils.instance.getDrawable(MerchantMoreActivity.this, R.mipmap.home_tx)),
                new MoreFunActivity.MoreFunItem(3,
                        ToastExtKt.getString(R.string.home_bill,
                                MerchantMoreActivity.this),
                        ColorUtils.instance.getDrawable(MerchantMoreActivity.this, R.mipmap.more_dz_more)),
                new MoreFunActivity.MoreFunItem(4,
                        ToastExtKt.getString(R.string.home_message,
                                MerchantMoreActivity.this),
                        ColorUtils.instance.getDrawable(MerchantMoreActivity.this, R.mipmap.more_message_more)));
    }

    @Override
    public void onItemClick(MoreFunActivity.MoreFunItem item) {
        // An id outside 1 to 4 matches no case, so the tap does nothing.
        switch (item.getId()) {
            case 1:
                RechargeActivity.launcher.start(MerchantMoreActivity.this);
                break;
            case 2:
                //提现
                if (SharedPrefs.getNonNullStringWithDefaults(SharedPrefs.Companion.getInstance(), "success", null, 2, null).equals("success")) {
                    // When the string stored under the key success equals success, withdrawal is
                    // routed through the pattern check first, tagged with the code 7 for withdraw.
                    // Any other stored value opens WithDrawActivity directly.
                    DefaultPatternCheckingActivity.companion.start(MerchantMoreActivity.this, "7" /* withdraw */);
                } else {
                    WithDrawActivity.launcher.start(MerchantMoreActivity.this);
                }
                break;
            case 3:
                BillActivity.Companion.start(MerchantMoreActivity.this);
                break;
            case 4:
                MessageActivity.launcher.start(MerchantMoreActivity.this, true);
                break;
        }
    }

    public static final Companion Companion = new Companion();

    /** Kotlin callers reach the companion's starter here. */
    public static void start(Context context) {
        // Delegates to the companion, so both entry points share the same null-context handling.
        Companion.start(context);
    }

    public final static class Companion {

        public final void start(Context context) {
            // A null context is ignored rather than launched.
            if (context != null) {
                context.startActivity(new Intent(context, MerchantMoreActivity.class));
            }
        }

        private Companion() {
        }

    }
}
