package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The set-default-camera guide laid over the system's camera chooser: one DefaultCameraGuideView
 * at a time, in a floating window when the app may draw over others, else in the activity's own
 * window. Tapping the guide slides it out and closes the activity.
 */
public final class DefaultCameraOverlay {
    private static DefaultCameraOverlay instance;

    private final WindowHolder windowHolder = new WindowHolder();
    View overlayView;

    private DefaultCameraOverlay() {
    }

    public static synchronized DefaultCameraOverlay get() {
        if (instance == null) {
            instance = new DefaultCameraOverlay();
        }
        return instance;
    }

    public WindowHolder getWindowHolder() {
        return windowHolder;
    }

    /**
     * Takes down the guide left from an earlier show, so the next one starts fresh.
     */
    public void prepare() {
        if (overlayView != null) {
            try {
                (windowHolder.useActivityWindow && overlayView.getContext() instanceof Activity
                        ? ((Activity) overlayView.getContext()).getWindowManager()
                        : windowHolder.windowManager).removeView(overlayView);
            } catch (Exception e) {
                // already gone
            }
            overlayView = null;
        }
    }

    /**
     * Shows the guide for the activity; false when no window takes it.
     */
    public boolean attachTo(Activity activity) {
        final DefaultCameraGuideView guideView = new DefaultCameraGuideView(activity);
        guideView.setOnClickListener(v -> guideView.slideOutAndFinish());
        windowHolder.useActivityWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity);
        int type;
        if (windowHolder.useActivityWindow) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        try {
            (windowHolder.useActivityWindow ? activity.getWindowManager() : windowHolder.windowManager)
                    .addView(guideView, params);
        } catch (Exception e) {
            return false;
        }
        overlayView = guideView;
        return true;
    }
}
