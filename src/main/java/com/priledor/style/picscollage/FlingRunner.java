package com.priledor.style.picscollage;

import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Drives a Scroller frame by frame, reposting itself until the scroll ends, then reports
 * completion.
 */
public final class FlingRunner implements Runnable {
    public ScrollHost host;
    public Scroller scroller;
    public int       duration;
    public int              lastX;
    public int              lastY;

    public FlingRunner( ScrollHost host) {
        this.duration = 250;
        this.host = host;
        this.scroller = new Scroller(host.getContext(), new LinearInterpolator());
    }

    public final boolean isRunning() {
        return !scroller.isFinished();
    }

    public final void run() {
        if (scroller.computeScrollOffset()) {
            // The host gets the previous position before lastX and lastY move on. On the first
            // frame those fields are 0 unless set beforehand.
            int Y = scroller.getCurrX();
            int X = scroller.getCurrY();
            host.onScrollMoved(lastX, lastY, Y, X);
            host.post(this);
            lastX = Y;
            lastY = X;
            return;
        }
        host.removeCallbacks(this);
        host.onScrollFinished();
    }
}
