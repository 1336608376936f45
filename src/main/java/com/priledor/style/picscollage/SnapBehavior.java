/*
 * Snaps a RecyclerView so that a chosen item's start edge lines up with the list's padded start.
 * findSnapView picks the item; for linear and grid layouts the choice depends on how much of the
 * first visible item still shows. calculateDistanceToFinalSnap turns that item into a scroll
 * offset along each scrollable axis. createScroller supplies a faster smooth scroller. Orientation
 * helpers are created lazily and cached.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

public final class SnapBehavior extends LinearSnapHelper {

    private Context context;

    SnapBehavior(Context context) {
        this.context = context;
    }

    @Override
    public final int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // An axis the layout cannot scroll gets 0, so a vertical list never shifts sideways.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceFromStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceFromStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    private static int distanceFromStart(View targetView, OrientationHelper helper) {
        // Positive when the item starts after the padded start; for example, a decorated start of
        // 120 with 16 of padding gives 104 pixels to scroll forward.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @Override
    public final View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too; horizontal
        // scrolling wins if both axes can scroll.
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
            }else {
                return findCenterView(layoutManager, getVerticalHelper(layoutManager));
            }
        }else {
            return super.findSnapView(layoutManager);
        }
    }

    // Snaps to the first visible item while at least half of it is shown, otherwise to the
    // item one span further; nothing is snapped once the last row is fully visible.
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        // Positions advance by span items per row, so with 3 columns the next row after position 6
        // starts at 9.
        int span = 1;
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            span = gridLayoutManager.getSpanCount();
        }
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // True when the last fully visible item is the first item of the final row, e.g.
            // position 8 for 10 items in 2 columns; snapping is then skipped so the list can rest
            // at its end.
            boolean lastVisibleItemIsComplete = linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount()
                    - span;
            View centerView = null;

            if (firstVisibleItemPosition == RecyclerView.NO_POSITION || lastVisibleItemIsComplete) {
                return centerView;
            }
            // An item 200 pixels long whose end sits at 120 still shows at least half (120 >= 100)
            // and is chosen; with its end at 80, the next row's first item is used.
            if (helper.getDecoratedEnd((centerView = layoutManager.findViewByPosition(firstVisibleItemPosition))) >= helper.getDecoratedMeasurement(centerView) / 2 && helper.getDecoratedEnd(centerView) > 0) {
                return centerView;
            }
            if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - span) {
                centerView = null;
            }
            else {
                centerView = layoutManager.findViewByPosition(firstVisibleItemPosition + span);
            }
            return centerView;
        }else {
            return super.findSnapView(layoutManager);
        }
    }

    private OrientationHelper horizontalHelper;
    private OrientationHelper verticalHelper;

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // Cached on first use and tied to the layout manager passed then; later calls reuse it
        // whatever manager they receive.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }

        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (this.verticalHelper == null) {
            this.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }

        return this.verticalHelper;
    }

    @Override
    public final RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        return new LinearSmoothScroller(context) {
            @Override
            public final PointF computeScrollVectorForPosition(int targetPosition) {
                return super.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // LinearSmoothScroller reads this as milliseconds per pixel: 20 ms per inch at 480
                // dpi gives about 0.042 ms per pixel, roughly 42 ms for 1000 pixels, faster than
                // the default 25 ms per inch.
                float speedPerInch = 20.0F;
                return speedPerInch / (float)displayMetrics.densityDpi;
            }
        };
    }

}
