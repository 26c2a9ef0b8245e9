/*
 * Recycler adapter for bill summary rows, each showing a pay-channel icon, a formatted amount and
 * a count. addAllData defers to the base adapter first. If the list is then empty, it appends
 * three fixed rows with zero count and zero amount, so a load never leaves the list blank.
 */
package com.lansanix.hqpayrn.merchant.ui.adapter;

import android.content.Context;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.ui.adapter.RecyclerItemAdapter;
import com.lansanix.hqpayrn.common.util.BillStatus;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.bean.QueryBillItemBean;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public final class BillItemAdapter extends RecyclerItemAdapter<QueryBillItemBean> {
    public BillItemAdapter(final Context context, final int n) {
        super(context, n);
        // The context must be non-null. Both arguments go straight to RecyclerItemAdapter.
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    public void addAllData(final Collection<? extends QueryBillItemBean> ts, final boolean clear, final boolean b) {
        Intrinsics.checkParameterIsNotNull(ts, "ts");
        super.addAllData(ts, clear, b);
        // With no data, show the default payment channels with zero totals.
        if (this.getItemCount() == 0) {
            // The check runs after the base call, so it sees the effect of clear. Clearing with an
            // empty collection yields the three rows, while appending nothing to a non-empty list
            // adds none.
            addData(new QueryBillItemBean(0, 0.0, "\u5fae\u4fe1\u516c\u4f17\u53f7\u652f\u4ed8"), false);
            addData(new QueryBillItemBean(0, 0.0, "\u652f\u4ed8\u5b9d"), false);
            addData(new QueryBillItemBean(0, 0.0, "\u73af\u7403\u6c47\u901a"), false);
        }
    }

    @Override
    public void bindItem(final RecyclerItemAdapter.ViewHolder<QueryBillItemBean> viewHolder, final int n, final QueryBillItemBean queryBillItemBean) {
        Intrinsics.checkParameterIsNotNull(viewHolder, "p0");
        Intrinsics.checkParameterIsNotNull(queryBillItemBean, "t");
        // BillStatus maps the row's pay method to a drawable resource.
        viewHolder.getImageView(R.id.ib_i1).setImageResource(BillStatus.Companion.getPayChannelIcon(queryBillItemBean.getPayMethod()));
        // The amount is formatted by StringUtils.formatDouble with its default second argument and
        // inserted into the money_symbol_params template.
        viewHolder.getTextView(R.id.ib_t1).setText((CharSequence)ToastExtKt.getFormattedString(R.string.money_symbol_params, this.getContext(), StringUtils.Companion.formatDouble$default(StringUtils.instance, queryBillItemBean.getAmount(), 0, 2, null)));
        // The count fills the bill_bi string template.
        viewHolder.getTextView(R.id.ib_t2).setText((CharSequence)ToastExtKt.getFormattedString(R.string.bill_bi, this.getContext(), queryBillItemBean.getCount()));
    }
}
