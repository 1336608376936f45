/*
 * Runs face detection once over a held bitmap and caches the result for later reads. reset
 * performs the detection synchronously when nothing is cached, getResult returns the cache, and
 * clearResult empties it so the next reset detects again. Because the constructor sets oneShot,
 * replacing the bitmap keeps the earlier result.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public final class FaceDetectBitmapProcessor extends BitmapSource implements FaceDetectorApi {

    private final Context context;
    private final boolean oneShot;
    private FaceDetectCallback callback;
    /**
     * Volatile so that the unsynchronized getResult sees what reset stored under the lock.
     */
    public volatile FilterEngine.DetectResult detectResult;


    public FaceDetectBitmapProcessor(Context context, Bitmap bitmap) {
        super(bitmap);
        this.context = context;
        oneShot = true;
    }

    @Override
    public synchronized boolean setBitmap(Bitmap bitmap) {
        if (super.setBitmap(bitmap)) {
            // a new bitmap only invalidates the result when detection is not one-shot
            if (!oneShot) {
                detectResult = null;
            }
            return true;
        }

        return false;
    }

    public synchronized void clearResult() {
        detectResult = null;
    }


    @Override
    public void release() {
        super.release();
    }

    @Override
    public synchronized void reset() {
        // A cached result, including the empty one stored for a null bitmap, makes reset a no-op.
        if (detectResult != null) return;
        Bitmap scaleDown = bitmap;
        if (scaleDown == null) {
            detectResult = new FilterEngine.DetectResult();
            return;
        }
        FilterEngine engine = new FaceppDetector();
        String errno = engine.initEngine(context, 101);
        // On init failure nothing is cached, so a later reset tries again.
        if (errno != null) {
            Logger.error("SafeCamera", "Facepp init failed with error code:" + errno);
            return;
        }
        engine.putParam("detection_mode", 0);
        // A fresh engine is created and released on every detection run.
        detectResult = engine.processFrame(bitmap, bitmap.getWidth(), bitmap.getHeight());
        engine.release();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                onDetectionDone();
            });
        }
    }

    private void onDetectionDone() {
        FilterEngine.DetectResult result = detectResult;
    }

    @Override
    public final FilterEngine.DetectResult getResult() {
        return detectResult;
    }

    @Override
    public final int getMode() {
        return 0;
    }

    public interface FaceDetectCallback {

    }
}
