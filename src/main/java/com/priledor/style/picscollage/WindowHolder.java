/*
 * Pairs the app-wide window manager with a flag choosing the activity's manager for overlay
 * removal.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.WindowManager;

public final class WindowHolder {
    WindowManager windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
    boolean useActivityWindow;
}
