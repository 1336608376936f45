package com.priledor.style.picscollage;

import android.view.View;

public abstract class CancelableAction implements Runnable {
    private boolean scheduled;

   public abstract void performAction();

    public final void run() {
        this.performAction();
        // Cleared only after performAction returns; if it throws, the flag keeps its value.
        this.scheduled = false;
    }

    /**
     * Removes pending runs only from this view's queue, so pass the view it was posted to.
     */
    public final void cancel( View view) {
        this.scheduled = false;
        view.removeCallbacks(this);
    }
}
