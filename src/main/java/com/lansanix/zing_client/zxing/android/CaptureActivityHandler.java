/*
 * Runs the scan loop between the main thread and a background decode thread. The constructor
 * builds a MultiFormatReader from the given hints, asking for QR codes only when no formats are
 * given, then starts the thread and calls restartPreviewAndDecode, which asks CameraManager for
 * one preview frame for the decode handler. Each frame is decoded on that thread and the outcome
 * comes back here as DECODE_SUCCEEDED or DECODE_FAILED. A failure asks for the next frame while
 * the state is PREVIEW, and a success reports to the BarcodeCallback.
 */
package com.lansanix.zing_client.zxing.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lansanix.zing_client.scan.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Runs the scan loop: starts the camera preview, has a background thread decode one preview frame
 * at a time with ZXing, and hands the first code found to the BarcodeCallback. Message 100
 * restarts the preview and decoding.
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * Acts only while the state is SUCCESS, that is, after a code has been delivered.
     */
    public static final int RESTART_PREVIEW = 100;
    /**
     * Message codes: DECODE goes to the decode thread, the two outcomes come back to this handler,
     * and QUIT stops the decode looper.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int QUIT = 4;

    private enum State { PREVIEW, SUCCESS, DONE }

    private final BarcodeCallback callback;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * PREVIEW while frames are being decoded, SUCCESS after a result, DONE after
     * quitSynchronously; it decides whether a message is acted on.
     */
    private State state;

    public CaptureActivityHandler(BarcodeCallback callback, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        // Bound to the main looper, so results reach the callback on the main thread whichever
        // thread built this handler.
        super(Looper.getMainLooper());
        this.callback = callback;
        this.cameraManager = cameraManager;
        final MultiFormatReader reader = new MultiFormatReader();
        // The hints go into a new map, so the entries added below never change baseHints.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // The reader is used only on this thread, so decodes never run at the same time against
        // it.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == QUIT) {
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                }
            }
        };
        // Starting in SUCCESS is what lets the restartPreviewAndDecode call below move to PREVIEW
        // and request the first frame.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        Result result = null;
        // A frame without data, or one for which no luminance source is built, counts as a failed
        // decode.
        PlanarYUVLuminanceSource source = data == null ? null : cameraManager.buildLuminanceSource(data, width, height);
        if (source != null) {
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException ignored) {
                // no code in this frame
            } finally {
                // The reader is reset after every attempt, whether or not a code was found, before
                // the next frame.
                reader.reset();
            }
        }
        if (result != null) {
            int[] pixels = source.renderThumbnail();
            int w = source.getThumbnailWidth();
            int h = source.getThumbnailHeight();
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
            // Thumbnail width over crop width. For example, a 200-pixel-wide crop rendered as a
            // 100-pixel thumbnail gives 0.5.
            float scale = (float) w / source.getWidth();
            // The three values travel in one Object array, and handleMessage unpacks them in this
            // order.
            obtainMessage(DECODE_SUCCEEDED, new Object[]{result, bitmap, scale}).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                // A result that arrives after quitSynchronously is dropped.
                if (state == State.DONE) {
                    return;
                }
                state = State.SUCCESS;
                Object[] parts = (Object[]) message.obj;
                // The scale was boxed to Float by the array and is unboxed for the callback.
                callback.barcodeResult((Result) parts[0], (Bitmap) parts[1], (Float) parts[2]);
                break;
            case DECODE_FAILED:
                // A new frame is requested only in PREVIEW, so the loop stops after a success or a
                // quit.
                if (state == State.PREVIEW) {
                    cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decode thread; nothing is delivered afterwards. */
    public void quitSynchronously() {
        // DONE is set first so that a result posted before the thread stops is ignored.
        state = State.DONE;
        cameraManager.stopPreview();
        decodeHandler.obtainMessage(QUIT).sendToTarget();
        try {
            // Waits at most half a second for the decode thread to end, and an interrupt is
            // restored on the thread instead of being swallowed.
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        // Messages already queued on this handler are removed so that none of them runs after
        // quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(RESTART_PREVIEW);
    }

    private void restartPreviewAndDecode() {
        // Acts only from SUCCESS: in PREVIEW frames are already being requested, and in DONE the
        // scan has ended.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.startPreview();
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            callback.updateBottomMargin();
        }
    }
}
