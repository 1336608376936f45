/*
 * An app bar behavior that adjusts nested flings using the direction of the last pre-scroll. The
 * vertical velocity is flipped when its sign disagrees with that direction. For a RecyclerView, an
 * upward fling is marked consumed only when the list is scrolled beyond its first few items.
 */
package com.bridazo.test.view;

import android.support.v4.view.ViewCompat;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {
    private boolean scrollingDown;

    @Override
    public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                        int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // dy of 0 counts as not scrolling down.
        scrollingDown = dy > 0;
    }

    @Override
    public final boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                 float velocityX, float velocityY, boolean consumed) {
        // Example: the last dy was +12 (down) but velocityY is -800, so it becomes 800 and agrees
        // with the scroll.
        if (velocityY > 0 && !scrollingDown || velocityY < 0 && scrollingDown) {
            velocityY = velocityY * -1;
        }

        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final View firstChild = recyclerView.getChildAt(0);
            final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
            // Overrides the incoming flag: true only when the first laid-out child's adapter
            // position is above 3, otherwise false.
            consumed = childAdapterPosition > 3;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    public FlingBehavior(){}

    /**
     * This two-argument form lets a layout attach the behavior from XML.
     */
    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
