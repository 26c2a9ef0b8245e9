/*
 * Shows one amount record as a detail screen, built from an AmountBean passed in the launching
 * Intent. The companion's start puts the bean under beanKey, and initData reads it back from that
 * same key. A valid bean is turned into labelled rows by populateDetails; a missing bean, or an
 * extra of another type, closes the screen at once. findViewCached keeps views it has already
 * looked up in a lazily created map.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.bean.AmountBean;
import com.lansanix.hqpayrn.common.util.BillStatus;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.HashMap;

public final class AmountDetailActivity extends BaseDetailActivity {

    /**
     * Map from view id to the View found for it, created on first use by findViewCached.
     */
    private HashMap viewCache2;

    /**
     * Rows are added in display order. Only the last row goes through addData with true; the
     * others use addData with false.
     */
    private final void populateDetails(AmountBean bean) {
        // Sets the header icon and works out the status text before onReady and the first row.
        onTypeChanged(R.mipmap.consumption);
        String status = BillStatus.Companion.getAmountTypeText(this, bean.getTallyStatus());
        onReady();
        // In the Kotlin $default call the mask 2 marks the second argument, so the null is ignored
        // and the declared default format is used.
        addData(ToastExtKt.getString(R.string.amount_detail_show1, this), StringUtils.Companion.formatTimestamp$default(StringUtils.instance, bean.getCreationDate(), null, 2, null), false);
        addData(ToastExtKt.getString(R.string.amount_detail_show2, this), bean.getTradeNo(), false);
        addData(ToastExtKt.getString(R.string.amount_detail_show3, this), bean.getOutTradeNo(), false);
        // Joins the status text and buyer account with a dash, so status "S" and account "a" give
        // the row value "S-a".
        addData(ToastExtKt.getString(R.string.person_bill_show2, this), status + "-" + bean.getBuyerAccount(), false);
        addData(ToastExtKt.getString(R.string.amount_detail_show4, this), bean.getBuyerAccount(), false);
        // Shows the amount without its sign, so -12.5 and 12.5 display the same; the balance below
        // keeps its sign. The mask 2 makes the passed 0 ignored in favour of the declared default
        // digit count.
        String amount = StringUtils.Companion.formatDouble$default(StringUtils.instance, Math.abs(bean.getAmount()), 0, 2, null);
        addData(ToastExtKt.getString(R.string.amount_detail_show5, this), amount, false);
        String balance = StringUtils.Companion.formatDouble$default(StringUtils.instance, bean.getBalance(), 0, 2, null);
        addData(ToastExtKt.getString(R.string.amount_detail_show6, this), balance, true);
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // Reads back the extra stored by start under the same beanKey.
        Serializable serializableExtra = getIntent().getSerializableExtra(beanKey);
        // A missing extra or an object of another type becomes null, which sends control to finish
        // below.
        AmountBean bean = (AmountBean) (serializableExtra instanceof AmountBean ? serializableExtra : null);
        if (bean != null) {
            populateDetails(bean);
            if (bean != null) return;
        }
        finish();
        Unit result = Unit.INSTANCE;
    }

    public static final class AmountDetailCompanion {
        private AmountDetailCompanion() {
        }

        public AmountDetailCompanion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * A null context makes this a no-op, while a null bean fails the not-null check and
         * throws.
         */
        public final void start(Context context, AmountBean _amountBean) {
            Intrinsics.checkNotNullParameter(_amountBean, "bean");
            if (context != null) {
                context.startActivity((Intent) (new Intent(context, AmountDetailActivity.class)).putExtra(AmountDetailActivity.getBeanKey(), (Serializable) _amountBean));
            }

        }
    }

    public static final AmountDetailCompanion companion;
    private static final String beanKey;

    static {
        // Shared by start when writing the extra and by initData when reading it, so both use the
        // same key.
        beanKey = "bean_key";
        companion = new AmountDetailCompanion(null);
    }

    public static final String getBeanKey() {
        return beanKey;
    }

    @Override
    public View findViewCached(int view) {
        // A view that findViewById cannot find is stored as null, so a later call misses the cache
        // and looks it up again.
        if (viewCache2 == null) {
            viewCache2 = new HashMap();
        }

        View result = (View) viewCache2.get(view);
        if (result == null) {
            result = findViewById(view);
            viewCache2.put(view, result);
        }

        return result;
    }
}
