/*
 * Stand-in for XRefreshView (com.andview.refreshview), which is not served here. Written from the
 * app's calls only: a vertical container around a list whose pull-to-refresh and auto-refresh
 * switches are kept; the app turns both off, so no refresh gesture is drawn.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class XRefreshView extends LinearLayout {
    private boolean pullRefreshEnable = true;
    private boolean autoRefresh;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

}
