/*
 * A vertical layout that, after its children are drawn, paints a 0xFFE5E5E5 line over the top edge
 * of every visible child except the first. The line spans the width inside the left and right
 * padding. Its height is half the screen density, but never less than one pixel.
 */
package com.lansanix.hqpayrn.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout that draws a thin line between its visible children (the rows of a
 * detail screen).
 */
public class DividerLinearLayout extends LinearLayout {
    private final Paint paint = new Paint();

    public DividerLinearLayout(Context context) {
        this(context, null);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so an orientation given in XML is overridden.
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        paint.setColor(0xFFE5E5E5);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the lines lie on top of them.
        super.dispatchDraw(canvas);
        // For example, density 3 gives 1.5 px and density 1 gives 1 px, because 0.5 is raised to
        // the minimum.
        float line = Math.max(1f, getResources().getDisplayMetrics().density / 2f);
        // GONE children are skipped and never count as first; INVISIBLE children still get a line.
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (!first) {
                // The strip ends at the child's top, so it covers the gap or the bottom of the row
                // above.
                canvas.drawRect(getPaddingLeft(), child.getTop() - line, getWidth() - getPaddingRight(), child.getTop(), paint);
            }
            first = false;
        }
    }
}
