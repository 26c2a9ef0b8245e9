/*
 * Stand-in for PatternLocker's PatternLockerView (com.github.ihsg:PatternLocker, JitPack only, not
 * served here): a 3x3 grid the finger draws a pattern on. It reports the cells hit (0-8, row by
 * row) to its OnPatternChangeListener and, like the library, wipes the pattern a moment after the
 * finger is lifted (onClear).
 */
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternLockerView extends View {
    private static final long FREEZE_DURATION = 1000L;

    private final List<Integer> hitIndexList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternChangeListener listener;
    private boolean isError;
    private float lastX = -1f;
    private float lastY = -1f;

    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearHitState();
        }
    };

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Here the attributes only reach View, and colours, line width and the one-second freeze are
     * fixed in this stub. The library's PatternLockerView reads these from XML attributes.
     */
    public PatternLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    /** Marks the drawn pattern as wrong (true) or right (false). */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    /** Wipes the drawn pattern and tells the listener. */
    public void clearHitState() {
        removeCallbacks(clearTask);
        hitIndexList.clear();
        isError = false;
        lastX = -1f;
        lastY = -1f;
        invalidate();
        if (listener != null) {
            listener.onClear(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearTask);
                hitIndexList.clear();
                isError = false;
                if (listener != null) {
                    listener.onStart(this);
                }
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hit(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                lastX = -1f;
                lastY = -1f;
                if (!hitIndexList.isEmpty()) {
                    if (listener != null) {
                        listener.onComplete(this, new ArrayList<>(hitIndexList));
                    }
                    postDelayed(clearTask, FREEZE_DURATION);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearHitState();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Adds the cell under (x, y), if any and not hit yet. */
    private void hit(float x, float y) {
        lastX = x;
        lastY = y;
        float cellW = getWidth() / 3f;
        float cellH = getHeight() / 3f;
        if (cellW <= 0 || cellH <= 0) {
            return;
        }
        int col = (int) (x / cellW);
        int row = (int) (y / cellH);
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return;
        }
        // Only the inner part of a cell counts, so a finger crossing a corner does not hit it.
        float cx = (col + 0.5f) * cellW;
        float cy = (row + 0.5f) * cellH;
        float radius = Math.min(cellW, cellH) * 0.35f;
        if ((x - cx) * (x - cx) + (y - cy) * (y - cy) > radius * radius) {
            return;
        }
        int index = row * 3 + col;
        if (!hitIndexList.contains(index)) {
            hitIndexList.add(index);
            if (listener != null) {
                listener.onChange(this, new ArrayList<>(hitIndexList));
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 3f;
        float cellH = getHeight() / 3f;
        float radius = Math.min(cellW, cellH) * 0.3f;
        int hitColor = isError ? Color.RED : Color.rgb(0x2B, 0x7B, 0xE6);
        paint.setStrokeWidth(radius / 6f);
        for (int i = 0; i < 9; i++) {
            float cx = (i % 3 + 0.5f) * cellW;
            float cy = (i / 3 + 0.5f) * cellH;
            boolean isHit = hitIndexList.contains(i);
            paint.setStyle(isHit ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(isHit ? hitColor : Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        paint.setColor(hitColor);
        for (int i = 1; i < hitIndexList.size(); i++) {
            int from = hitIndexList.get(i - 1);
            int to = hitIndexList.get(i);
            canvas.drawLine((from % 3 + 0.5f) * cellW, (from / 3 + 0.5f) * cellH,
                    (to % 3 + 0.5f) * cellW, (to / 3 + 0.5f) * cellH, paint);
        }
        if (!hitIndexList.isEmpty() && lastX >= 0) {
            int from = hitIndexList.get(hitIndexList.size() - 1);
            canvas.drawLine((from % 3 + 0.5f) * cellW, (from / 3 + 0.5f) * cellH, lastX, lastY, paint);
        }
    }
}
