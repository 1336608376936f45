/*
 * Stand-in for FlexibleAdapter's SmoothScrollLinearLayoutManager
 * (eu.davidea:flexible-adapter, not served at a support-library version by Maven Central):
 * a vertical LinearLayoutManager whose smoothScrollToPosition scrolls with a
 * LinearSmoothScroller that brings the target to the top.
 */
package eu.davidea.flexibleadapter.common;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    private final LinearSmoothScroller smoothScroller;

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
        smoothScroller = new LinearSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
