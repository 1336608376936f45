package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo being edited: the original, every applied edit as a bitmap (undo and redo walk
 * through them), the source the preview renders from, and the faces found in the photo.
 */
public final class EditStateHolder {

    /** Edits kept for undo; older ones are dropped. */
    static final int MAX_HISTORY = 10;

    public interface DetectCallback {
        void onDetected(FilterEngine.DetectResult result);
    }

    /** The faces found in the photo; result stays null until detection has run. */
    public static final class FaceDetection {
        public volatile FilterEngine.DetectResult result;
    }

    public final FaceDetection detector = new FaceDetection();
    public final BitmapSource renderer;
    private final Context context;
    private final Bitmap original;
    private final List<Bitmap> history = new ArrayList<>();
    private int index;
    /** Counts the crops and rotations, so faces found before one are not kept. */
    private int layout;
    private boolean detecting;
    private final List<DetectCallback> detectCallbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EditStateHolder(Context context, Bitmap bitmap) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.original = bitmap;
        history.add(bitmap);
        index = 0;
        renderer = new BitmapSource(bitmap);
    }

    public Bitmap getCurrentBitmap() {
        return history.get(index);
    }

    public Bitmap getOriginalImage() {
        return original;
    }

    /** The bitmap before the current edit, or the current one when there is none. */
    public Bitmap getPreviousBitmap() {
        return history.get(Math.max(0, index - 1));
    }

    /**
     * Makes bitmap the current state, dropping the states undone before. sizeChanged tells that
     * the photo's size or content layout changed (crop, rotate), so faces found before no longer
     * apply.
     */
    public void updateBitmap(Bitmap bitmap, boolean sizeChanged) {
        if (bitmap == null) {
            return;
        }
        while (history.size() > index + 1) {
            history.remove(history.size() - 1);
        }
        history.add(bitmap);
        if (history.size() > MAX_HISTORY + 1) {
            history.remove(1);
        }
        index = history.size() - 1;
        if (sizeChanged) {
            detector.result = null;
            layout++;
        }
        renderer.setBitmap(bitmap);
    }

    public boolean canUndo() {
        return index > 0;
    }

    public boolean canRedo() {
        return index < history.size() - 1;
    }

    /** Steps back one edit; false when there is none. */
    public boolean undo() {
        if (!canUndo()) {
            return false;
        }
        index--;
        renderer.setBitmap(getCurrentBitmap());
        return true;
    }

    /** Steps forward one undone edit; false when there is none. */
    public boolean redo() {
        if (!canRedo()) {
            return false;
        }
        index++;
        renderer.setBitmap(getCurrentBitmap());
        return true;
    }

    /** True once any edit is applied and not undone. */
    public boolean isModified() {
        return index > 0;
    }

    /**
     * Calls back on the main thread with the faces in the current photo, detecting them first on
     * a background thread when not yet known.
     */
    public void requestDetectResult(DetectCallback callback) {
        FilterEngine.DetectResult known = detector.result;
        if (known != null) {
            callback.onDetected(known);
            return;
        }
        synchronized (detectCallbacks) {
            detectCallbacks.add(callback);
            if (detecting) {
                return;
            }
            detecting = true;
        }
        final Bitmap bitmap = getCurrentBitmap();
        final int detectedLayout = layout;
        new Thread(() -> {
            FilterEngine.DetectResult result = detect(bitmap);
            mainHandler.post(() -> deliver(result, detectedLayout));
        }, "EditFaceDetect").start();
    }

    private FilterEngine.DetectResult detect(Bitmap bitmap) {
        FilterEngine engine = new FaceppDetector();
        try {
            if (engine.initEngine(context, 101) != null) {
                return new FilterEngine.DetectResult();
            }
            engine.putParam("detection_mode", 0);
            FilterEngine.DetectResult result = engine.processFrame(bitmap, bitmap.getWidth(), bitmap.getHeight());
            return result != null ? result : new FilterEngine.DetectResult();
        } catch (RuntimeException e) {
            Logger.error("EditStateHolder", "Face detection failed: " + e);
            return new FilterEngine.DetectResult();
        } finally {
            engine.release();
        }
    }

    private void deliver(FilterEngine.DetectResult result, int detectedLayout) {
        List<DetectCallback> callbacks;
        synchronized (detectCallbacks) {
            callbacks = new ArrayList<>(detectCallbacks);
            detectCallbacks.clear();
            detecting = false;
        }
        if (detectedLayout != layout) {
            // Cropped or rotated while its faces were being found: find them in the photo now.
            for (DetectCallback callback : callbacks) {
                requestDetectResult(callback);
            }
            return;
        }
        detector.result = result;
        for (DetectCallback callback : callbacks) {
            callback.onDetected(result);
        }
    }
}
