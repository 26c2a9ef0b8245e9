/*
 * Stand-in for PatternLocker's PatternIndicatorView (com.github.ihsg:PatternLocker, JitPack only,
 * not served here): a small 3x3 grid that shows which cells the last pattern hit.
 */
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternIndicatorView extends View {
    private final List<Integer> hitIndexList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isError;

    public PatternIndicatorView(Context context) {
        this(context, null);
    }

    /**
     * The attributes are only passed on to View, and colours and sizes are fixed in this stub. The
     * library's indicator reads its colours and line width from XML attributes.
     */
    public PatternIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the cells hit (0-8, row by row), in the error colour when isError. */
    public void updateState(List<Integer> hitIndexList, boolean isError) {
        this.hitIndexList.clear();
        if (hitIndexList != null) {
            this.hitIndexList.addAll(hitIndexList);
        }
        this.isError = isError;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 3f;
        float cellH = getHeight() / 3f;
        float radius = Math.min(cellW, cellH) * 0.3f;
        for (int i = 0; i < 9; i++) {
            boolean isHit = hitIndexList.contains(i);
            paint.setStyle(isHit ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(isHit ? (isError ? Color.RED : Color.rgb(0x2B, 0x7B, 0xE6)) : Color.LTGRAY);
            canvas.drawCircle((i % 3 + 0.5f) * cellW, (i / 3 + 0.5f) * cellH, radius, paint);
        }
    }
}
