/*
 * Keeps one shared holder for the floating overlay view and its window layout parameters, and
 * tears that overlay down. Callers fetch the holder with getInstance, store the attached view and
 * params in its public fields, and later call dismiss, which halts the view's animations and timer
 * before removing it from the system window manager.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.view.WindowManager;

public final class FloatingWindowManager {
    private static FloatingWindowManager instance;
    public FloatingView view;
    public WindowManager.LayoutParams layoutParams;

    public static synchronized FloatingWindowManager getInstance() {
        if (FloatingWindowManager.instance == null) {
            FloatingWindowManager.instance = new FloatingWindowManager();
        }
        return FloatingWindowManager.instance;
    }

    /**
     * Looked up from AppContext's context on every call rather than cached, so it does not depend
     * on any activity.
     */
    public static WindowManager getWindowManager() {
        return (WindowManager)AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Any exception from stopping animations or removing the view is swallowed, and the reference
     * is cleared either way, so a second call does nothing.
     */
    public final void dismiss() {
        if (this.view != null) {
            try {
                final FloatingView view = this.view;
                view.contentView.clearAnimation();
                view.iconView.clearAnimation();
                view.backgroundView.clearAnimation();
                if (view.timer != null) {
                    view.timer.cancel();
                }
                if (view.showAnimator != null) {
                    view.showAnimator.cancel();
                }
                if (view.hideAnimator != null) {
                    view.hideAnimator.cancel();
                }
                if (view.loopAnimator != null) {
                    view.loopAnimator.cancel();
                }
                if (view.moveAnimator != null) {
                    view.moveAnimator.cancel();
                }
                if (view.fadeAnimator != null) {
                    view.fadeAnimator.cancel();
                }
                getWindowManager().removeView(this.view);
            }
            catch (Exception ex) {}
        }
        this.view = null;
    }
}
