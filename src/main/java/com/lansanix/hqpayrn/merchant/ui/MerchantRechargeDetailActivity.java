/*
 * Recharge record detail screen built on BaseDetailActivity. initData takes a RechargeBean from
 * the Intent and either fills the shared detail layout through bindBean or closes at once.
 * bindBean sets the header (signed amount, channel text, type icon), calls onReady, then appends
 * labelled rows for bank, operator, time and trade number. Callers open it through Companion.start
 * or the static start wrapper.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.ui.BaseDetailActivity;
import com.lansanix.hqpayrn.common.util.BillStatus;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.bean.RechargeBean;

import java.util.HashMap;

public final class MerchantRechargeDetailActivity extends BaseDetailActivity {
    private HashMap<Integer, View> viewCache;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Object value;
        // An absent extra and one of another type both become null, so a bad launch finishes the
        // screen instead of failing on the cast.
        if (!((value = getIntent().getSerializableExtra(Companion.BEAN_KEY)) instanceof RechargeBean)) {
            value = null;
        }
        RechargeBean bean = (RechargeBean) value;
        if (bean != null) {
            MerchantRechargeDetailActivity.this.bindBean(bean);
            return;
        }
        // Reached only when no usable bean arrived; the screen closes without showing anything.
        finish();
    }

    private void bindBean(RechargeBean bean) {
        // The amount always gets a leading + in front of the StringUtils-formatted price, which
        // uses that formatter's default arguments.
        addAmount("+" + StringUtils.Companion.formatDouble$default(StringUtils.instance, bean.getPayedPrice(), 0, 2, null));
        addTransactionDetail(BillStatus.Companion.getPayChannelText(this, bean.getChargeType()));
        onTypeChanged(R.mipmap.icon_recharge);
        // Header calls come before onReady and the data rows after it; this is the order in which
        // the base class receives them.
        onReady();
        addData(ToastExtKt.getString(R.string.message_detail_show3, MerchantRechargeDetailActivity.this), bean.getPayBank(), false);
        addData(ToastExtKt.getString(R.string.message_detail_show4, MerchantRechargeDetailActivity.this), bean.getChargeOperator(), false);
        // The creation date goes through StringUtils' timestamp formatter with its default pattern
        // argument.
        addData(ToastExtKt.getString(R.string.message_detail_show5, MerchantRechargeDetailActivity.this), StringUtils.Companion.formatTimestamp$default(StringUtils.instance, bean.getCreationDate(), null, 2, null), false);
        // Only the trade number row passes true as the last argument; the other three rows pass
        // false.
        addData(ToastExtKt.getString(R.string.message_detail_show1, MerchantRechargeDetailActivity.this), bean.getTradeNo(), true);
    }

    @Override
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

    public static final Companion Companion = new Companion();

    /** Kotlin callers reach the companion's starter here. */
    public static void start(Context context, RechargeBean bean) {
        Companion.start(context, bean);
    }

    public final static class Companion {

        public final void start(Context context, RechargeBean bean) {
            // The bean goes in under BEAN_KEY, which initData reads back; unlike the more-screen
            // starter, the context is used without a null check.
            context.startActivity(new Intent(context, MerchantRechargeDetailActivity.class).putExtra(BEAN_KEY, bean));
        }

        private Companion() {
        }

        private final String BEAN_KEY = "bean_key";
    }
}
