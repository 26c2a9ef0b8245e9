package com.lansanix.hqpayrn.base.ui.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter that shows each item's text in a TextView of an item layout.
 */
public abstract class BaseWheelTextAdapter {
    private final Context context;
    private final int itemResource;
    private final int itemTextResource;
    private final DataSetObservable observable = new DataSetObservable();

    protected BaseWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    /** The view of one item: the item layout with its text filled in. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView text = itemTextResource == 0 ? (TextView) view : (TextView) view.findViewById(itemTextResource);
        text.setText(getItemText(index));
        return view;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    /** Tells the wheels showing this adapter that the items changed. */
    protected void notifyDataChanged() {
        observable.notifyChanged();
    }
}
