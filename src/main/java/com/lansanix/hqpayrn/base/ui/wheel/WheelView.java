/*
 * Shows the items of a BaseWheelTextAdapter in a ListView: an inner BaseAdapter asks that adapter
 * for each row view and paints the current item's row, and a DataSetObserver registered on the
 * adapter refreshes the list when its items change. A tap goes through setCurrentItem, which
 * stores the index, checks the row, scrolls to it, redraws, and then tells each listener the old
 * and new index.
 */
package com.lansanix.hqpayrn.base.ui.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lansanix.hqpayrn.base.ui.wheel.adapters.BaseWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker over a BaseWheelTextAdapter: tapping an item makes it the current item
 * (highlighted) and tells the changing listeners.
 */
public class WheelView extends ListView {
    private static final int SELECTED_COLOR = Color.parseColor("#1A3479C9");
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private BaseWheelTextAdapter viewAdapter;
    private int currentItem;

    private final BaseAdapter listAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // With no adapter the list has no rows, so getView below is never asked for a row
            // while viewAdapter is null.
            return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = viewAdapter.getItem(position, convertView, parent);
            // Set on every call because a recycled convertView keeps the color of the row it
            // showed before.
            view.setBackgroundColor(position == currentItem ? SELECTED_COLOR : Color.TRANSPARENT);
            return view;
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            listAdapter.notifyDataSetChanged();
        }
    };

    public WheelView(Context context) {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        setAdapter(listAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setCurrentItem(position);
            }
        });
    }

    public void setViewAdapter(BaseWheelTextAdapter adapter) {
        if (viewAdapter != null) {
            // The old adapter must drop the observer, or its later changes would still refresh
            // this list.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter starts on item 0, and the listeners are not told.
        currentItem = 0;
        listAdapter.notifyDataSetChanged();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Tapping the current item again does nothing, so listeners only hear real changes.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        setItemChecked(index, true);
        setSelection(index);
        listAdapter.notifyDataSetChanged();
        // Loops over a copy, so a listener may add listeners during its callback without breaking
        // the loop.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }
}
