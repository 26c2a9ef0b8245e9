package com.lansanix.hqpayrn.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that takes part in nested scrolling, so it scrolls inside a SwipeRefreshLayout. */
public class MultiScrollListView extends ListView {

    public MultiScrollListView(Context context) {
        this(context, null);
    }

    public MultiScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public MultiScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setNestedScrollingEnabled(true);
    }
}
