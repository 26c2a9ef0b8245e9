/*
 * List adapter that feeds BillItem rows to a ListView through BaseListAdapter. getItemViewType
 * returns 0 for every position, so with the shown code each row takes the header branch in
 * createItemView and gets the shared HeadClickListener on its time text in onCreateViewHolder. The
 * constructor passes the layout and list to the base class and builds a month-day, hour-minute
 * date format kept in a field.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lansanix.hqpayrn.base.util.DateFormatUtils;
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter;
import com.lansanix.hqpayrn.person.R;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;

final class BillListAdapter extends BaseListAdapter<BillItem> {

    private final SimpleDateFormat dateFormat;

    @Override
    public int getViewTypeCount() {
        // Two view types are declared to the ListView, while getItemViewType below yields only 0.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent, LayoutInflater inflater) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view;
        // Type 0 inflates the header layout with attachToRoot false, so parent only supplies
        // layout params and the ListView adds the row itself.
        if (this.getItemViewType(position) == 0) {
            view = inflater.inflate(R.layout.item_person_bill_head, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(R.layou\u2026n_bill_head,parent,false)");
        } else {
            view = super.createItemView(position, parent, inflater);
            Intrinsics.checkExpressionValueIsNotNull(view, "super.createView(position, parent, inflater)");
        }

        return view;
    }

    @Override
    public void onCreateViewHolder(BaseListAdapter.ViewHolder<BillItem> vh, int position) {
        Intrinsics.checkParameterIsNotNull(vh, "vh");
        super.onCreateViewHolder(vh, position);

        if (this.getItemViewType(position) == 0) {
            // One listener instance is shared by the time view of every header row.
            vh.getTextView(R.id.item_pb_time).setOnClickListener(HeadClickListener.INSTANCE);
        }

    }

    @Override
    public void convert(BillItem t, BaseListAdapter.ViewHolder<BillItem> vh, int position) {
        Intrinsics.checkParameterIsNotNull(t, "t");
        Intrinsics.checkParameterIsNotNull(vh, "vh");
        this.getItemViewType(position);
    }

    public BillListAdapter(Context context, int layoutRes, ListView lv) {
        super(context, layoutRes, lv);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(lv, "lv");
        // Pattern MM-dd HH:mm gives month-day and 24-hour time; the mask 2 with the null arguments
        // leaves the helper's second option at its default.
        this.dateFormat = DateFormatUtils.Companion.getDateFormat$default(DateFormatUtils.instance, "MM-dd HH:mm", null, 2, null);
        new Date();
    }

}
