/*
 * A view drawn over the camera preview that takes the framing rect from the CameraManager set on
 * it. It paints a translucent black mask over the four regions around that rect and a white 2dp
 * outline on it. Until a manager is set and it reports a rect, the view draws nothing, so refresh
 * or setCameraManager must be called once the rect exists.
 */
package com.lansanix.hqpayrn.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lansanix.zing_client.scan.camera.CameraManager;

/**
 * Overlay over the camera preview: dims everything outside the camera's framing rect and draws a
 * frame around it.
 */
public final class ScanPreView extends View {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until setCameraManager; onDraw returns early while it is null.
     */
    private CameraManager cameraManager;

    public ScanPreView(Context context) {
        this(context, null);
    }

    public ScanPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x60000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // 2dp converted to pixels, so the frame looks the same on all densities.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    /** Redraws the overlay, e.g. once the framing rect is known. */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cameraManager == null) {
            return;
        }
        // The rect is drawn as given, so it must be in this view's coordinates.
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // Top and bottom bands span the full width, and the side strips only span frame.top to
        // frame.bottom, so no area is dimmed twice. For example, in a 1080x1920 view with a frame
        // of (240,660,840,1260), the bands are rows 0–660 and 1260–1920, and the strips are
        // columns 0–240 and 840–1080.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        // The stroke is centred on the rect edges, so half of it overlaps the mask.
        canvas.drawRect(frame, framePaint);
    }
}
