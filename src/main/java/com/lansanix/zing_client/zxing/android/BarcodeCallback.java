package com.lansanix.zing_client.zxing.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.lansanix.zing_client.scan.camera.CameraManager;

/**
 * The scanning screen as CaptureActivityHandler sees it: where decoded codes go, its camera and
 * its handler.
 */
public interface BarcodeCallback {
    /** A code was decoded; bitmap is the greyscale frame it came from, scaled by scaleFactor. */
    void barcodeResult(Result result, Bitmap bitmap, float scaleFactor);

    Context getContext();

    Handler getHandler();

    CameraManager getCameraManager();

    void foundPossibleResultPoint(ResultPoint point);

    /** Called when the preview (re)starts, so the screen can lay out around the framing rect. */
    void updateBottomMargin();
}
