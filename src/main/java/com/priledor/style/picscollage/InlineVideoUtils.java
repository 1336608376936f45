package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class InlineVideoUtils {
    /**
     * Inline video needs hardware acceleration on adView and on every ancestor View, with no
     * software layer on any of them, and a hardware-accelerated window. Always false below API 11.
     */
    public static boolean canPlayInline(Activity activity, View adView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return false;
        View curView = adView;

        while (true) {
            // View must be hardware accelerated
            if (!curView.isHardwareAccelerated()) return false;
            // A software layer anywhere up the hierarchy rules out inline playback
            if (hasFlag(curView.getLayerType(), View.LAYER_TYPE_SOFTWARE)) return false;

            // Climbs until the parent is no longer a View.
            if (curView.getParent() instanceof View) {
                curView = (View) curView.getParent();
            } else {
                break;
            }
        }

        // Finally the window itself must be hardware accelerated
        Window window = activity.getWindow();
        if (window != null) {
            return hasFlag(window.getAttributes().flags, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        return false;
    }
    
    private static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }
}
