package com.priledor.style.picscollage;

import android.content.Context;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public final class VelocityConfig {
    public VelocityTracker velocityTracker;
     public int             maxFlingVelocity;
    private int            minFlingVelocity;

    /**
     * Both limits come from ViewConfiguration and are scaled to the screen density, in pixels per
     * second.
     */
    public VelocityConfig( Context context) {
        this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        this.minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }
}
