/*
 * Forwards drawables and views to a ViewGroup's overlay, so they draw above the group's children
 * without taking part in its layout.
 */
package com.priledor.style.picscollage;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

final class OverlayAdapter implements ViewCallback {
    private final ViewGroupOverlay overlay;

    @Override
    public final void attach(Drawable drawable) {
        this.overlay.add(drawable);
    }

    @Override
    public final void detach(Drawable drawable) {
        this.overlay.remove(drawable);
    }

    @Override
    public final void onViewBound(View view) {
        this.overlay.add(view);
    }

    @Override
    public final void onViewUnbound(View view) {
        this.overlay.remove(view);
    }

    OverlayAdapter(ViewGroup viewGroup) {
        // Fetched once; Android keeps returning the same overlay for a given group.
        this.overlay = viewGroup.getOverlay();
    }
}
