/*
 * Keeps a view at a requested top and left offset from a recorded initial position. The offset is
 * reapplied whenever the position is captured or the top offset changes.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Utility helper for moving a {@link View} around using
 * {@link ViewCompat#offsetTopAndBottom(View, int)} and
 * {@link ViewCompat#offsetLeftAndRight(View, int)}.
 */
public final class ViewOffsetHelper {

    private final View view;

    int topOffset;
    int leftOffset;

    public int initialTop;
    private int initialLeft;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }

    public void captureInitialPosition() {
        initialTop = view.getTop();
        initialLeft = view.getLeft();
        applyOffsets();
    }

    final void applyOffsets() {
        // Moves the view by the difference between the wanted and current offset. For example,
        // initialTop 100, top 110 and topOffset 25 move the view down 15 to 125.
        ViewCompat.offsetTopAndBottom(view, topOffset - (view.getTop() - initialTop));
        ViewCompat.offsetLeftAndRight(view, leftOffset - (view.getLeft() - initialLeft));
    }

    /**
     * Returns false and moves nothing when the offset is unchanged.
     */
    public boolean setTopOffset(int offset) {
        if (this.topOffset != offset) {
            this.topOffset = offset;
            applyOffsets();
            return true;
        }
        return false;
    }
}
