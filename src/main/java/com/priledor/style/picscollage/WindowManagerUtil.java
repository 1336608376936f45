/*
 * Adds or removes a window view while swallowing any Throwable. Failures, such as a view already
 * added or not attached, leave the caller no signal.
 */
package com.priledor.style.picscollage;

import android.view.View;
import android.view.WindowManager;

public final class WindowManagerUtil {
    public static void addViewSafely(WindowManager windowManager, View ver, WindowManager.LayoutParams par) {
        try {
            windowManager.addView(ver, par);
        } catch (Throwable th) {
        }
    }

    public static void removeViewSafely(WindowManager windowManager, View ver) {
        try {
            windowManager.removeView(ver);
        } catch (Throwable th) {
        }
    }
}
