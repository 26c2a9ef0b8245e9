/*
 * ListView adapter that renders each recharge record as three texts: paying bank, paid amount and
 * creation time.
 */
package com.lansanix.hqpayrn.merchant.ui.adapter;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.bean.RechargeBean;

import kotlin.jvm.internal.Intrinsics;

public final class RechargeRecordAdapter extends BaseListAdapter<RechargeBean> {
    public RechargeRecordAdapter(final Context context, final int n, final ListView listView) {
        super(context, n, listView);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Context and list view must be non-null. BaseListAdapter receives them along with n.
        Intrinsics.checkParameterIsNotNull(listView, "lv");
    }

    @Override
    public void convert(final RechargeBean rechargeBean, final BaseListAdapter.ViewHolder<RechargeBean> viewHolder, final int n) {
        Intrinsics.checkParameterIsNotNull(rechargeBean, "t");
        Intrinsics.checkParameterIsNotNull(viewHolder, "vh");
        final TextView textView = viewHolder.getTextView(R.id.ir_t1);
        Intrinsics.checkExpressionValueIsNotNull(textView, "vh.getTextView(R.id.ir_t1)");
        // A null bank shows as empty text, since TextView treats null as empty.
        textView.setText(rechargeBean.getPayBank());
        final TextView textView2 = viewHolder.getTextView(R.id.ir_t2);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "vh.getTextView(R.id.ir_t2)");
        // The paid amount is formatted by StringUtils.formatDouble with its default second
        // argument.
        textView2.setText((CharSequence)StringUtils.Companion.formatDouble$default(StringUtils.instance, rechargeBean.getPayedPrice(), 0, 2, null));
        final TextView textView3 = viewHolder.getTextView(R.id.ir_t3);
        Intrinsics.checkExpressionValueIsNotNull(textView3, "vh.getTextView(R.id.ir_t3)");
        // The creation time is rendered by StringUtils.formatTimestamp with its default pattern
        // argument.
        textView3.setText((CharSequence)StringUtils.Companion.formatTimestamp$default(StringUtils.instance, rechargeBean.getCreationDate(), null, 2, null));
    }
}
