package com.priledor.style.picscollage;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Builds window parameters for a portrait, top-anchored overlay that also appears over the lock
 * screen.
 */
public final class OverlayParamsFactory {

    static WindowManager.LayoutParams createOverlayParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        int height = WindowManager.LayoutParams.MATCH_PARENT;
        // Where overlays are allowed, the window fills the screen and hides the system bars.
        // Otherwise its size is fixed from the screen's pixel dimensions.
        if (isOverlayAllowed()) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            params.systemUiVisibility |= 0x00001000;
            params.systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            int width = ScreenUtils2.getScreenWidth(AppContext.getContext());
            height = ScreenUtils2.getScreenHeight(AppContext.getContext());
            // Portrait: the shorter screen side becomes the width, the longer one the height
            params.width = width < height ? width : height;
            // Example: a 1920×1080 landscape screen gives width 1080 and height 1920.
            height = width > height ? width : height;
        }
        params.height = height;
        // From API 26, apps must use TYPE_APPLICATION_OVERLAY, so this overrides either type
        // chosen above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        params.format = PixelFormat.TRANSPARENT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        params.gravity = Gravity.TOP;

        params.flags =
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // Translucent bars exist only from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        return params;
    }

    /**
     * True on API 23 and later, or on API 21 when BuildFlags.supportsOverlay is set. API 22 is
     * always false.
     */
    public static boolean isOverlayAllowed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                || (Build.VERSION.SDK_INT == 21 && BuildFlags.supportsOverlay);
    }
}
