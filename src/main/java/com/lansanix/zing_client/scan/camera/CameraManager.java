package com.lansanix.zing_client.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera (android.hardware.Camera), runs its preview on a SurfaceHolder, hands
 * single preview frames to a decode handler and works the torch. The framing rect is the centred
 * square the scanner decodes from.
 */
public final class CameraManager {
    private final Context context;
    private Camera camera;
    private boolean previewing;
    private boolean torchOn;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private Point previewSize;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    /** Opens the camera and shows its preview on the holder's surface. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("no camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size size = parameters == null ? null : parameters.getPreviewSize();
        if (size != null) {
            previewSize = new Point(size.width, size.height);
        } else {
            Point screen = getScreenResolution();
            previewSize = new Point(screen.y, screen.x);
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            framingRect = null;
            framingRectInPreview = null;
            previewing = false;
            torchOn = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** Stops the preview and releases the camera so another screen can open it. */
    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
        closeDriver();
    }

    /** The next preview frame goes to handler as message what (arg1 width, arg2 height, obj data). */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Point size = previewSize;
                    if (handler != null && size != null) {
                        handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    public synchronized void toggleFlash() {
        setTorch(!torchOn);
    }

    public synchronized void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            torchOn = on;
        }
    }

    public synchronized boolean isTorchOn() {
        return torchOn;
    }

    /** The centred square (5/8 of the screen width) in screen coordinates. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            Point screen = getScreenResolution();
            int side = Math.min(screen.x, screen.y) * 5 / 8;
            int left = (screen.x - side) / 2;
            int top = (screen.y - side) / 3;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** The framing rect in preview-frame coordinates (the preview is landscape). */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = new Rect(getFramingRect());
            Point screen = getScreenResolution();
            Point preview = previewSize != null ? previewSize : new Point(screen.y, screen.x);
            if (screen.x < screen.y) {
                // portrait screen: preview x runs along screen y
                int left = rect.left;
                int right = rect.right;
                rect.left = rect.top * preview.x / screen.y;
                rect.right = rect.bottom * preview.x / screen.y;
                rect.top = left * preview.y / screen.x;
                rect.bottom = right * preview.y / screen.x;
            } else {
                rect.left = rect.left * preview.x / screen.x;
                rect.right = rect.right * preview.x / screen.x;
                rect.top = rect.top * preview.y / screen.y;
                rect.bottom = rect.bottom * preview.y / screen.y;
            }
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /** Luminance of the framing rect of one preview frame (YUV NV21), or the whole frame if it does not fit. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null || rect.left < 0 || rect.top < 0 || rect.width() <= 0 || rect.height() <= 0
                || rect.right > width || rect.bottom > height) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
    }

    private Point getScreenResolution() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
