/*
 * Draws a copy of a section title over the top of a ListView whose adapter is a BaseRedAdapter.
 * After the normal drawing, dispatchDraw walks back from the first visible row to the nearest row
 * for which isTitle is true. The adapter binds that row into a reused view, which is measured,
 * laid out and drawn at the top. It is shifted up while the next visible row is itself a title
 * that has reached it.
 */
package com.lansanix.hqpayrn.person.ui.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the title row (BaseRedAdapter.isTitle) of the topmost section pinned at its
 * top; the next title pushes it up as it arrives.
 */
public class SectionPinListView extends ListView {
    /**
     * Passed back to getView as the convertView on each draw, so the adapter can reuse it instead
     * of inflating a new title view.
     */
    private View pinnedView;

    public SectionPinListView(Context context) {
        super(context);
    }

    public SectionPinListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionPinListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter listAdapter = getAdapter();
        if (!(listAdapter instanceof BaseRedAdapter) || getChildCount() == 0) {
            return;
        }
        BaseRedAdapter adapter = (BaseRedAdapter) listAdapter;
        int first = getFirstVisiblePosition();
        int titlePosition = first;
        // When no row at or before the first visible one is a title, nothing is pinned.
        while (titlePosition >= 0 && !adapter.isTitle(titlePosition)) {
            titlePosition--;
        }
        if (titlePosition < 0) {
            return;
        }
        pinnedView = adapter.getView(titlePosition, pinnedView, this);
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        // The height is left unspecified so the title takes its own height; the width is the list
        // width minus its padding.
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedView.measure(widthSpec, heightSpec);
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());

        int offset = 0;
        View next = getChildAt(1);
        if (next != null && first + 1 < adapter.getCount() && adapter.isTitle(first + 1)
                && next.getTop() < pinnedView.getMeasuredHeight()) {
            // A negative offset pushes the pinned title up by the overlap. A 48-pixel title with
            // the next title's top at 30 is drawn at 30 - 48 = -18.
            offset = next.getTop() - pinnedView.getMeasuredHeight();
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), offset);
        drawChild(canvas, pinnedView, getDrawingTime());
        canvas.restore();
    }
}
