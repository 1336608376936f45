/*
 * Snaps a RecyclerView so that the child nearest the middle of the visible area ends up centered,
 * and turns a fling into a jump of whole item positions. SnapHelper calls findSnapView to pick the
 * child closest to the center and calculateDistanceToFinalSnap to get the pixel offset that
 * centers it. On a fling it calls findTargetSnapPosition, which estimates how many items the fling
 * covers from the average item size on screen. The orientation helpers are created lazily and
 * cached in fields. createScroller supplies the smooth scroller for the animated move, using the
 * Context passed to the constructor.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Snaps the child closest to the center of the list.
 */
public final class CenterSnapHelper extends SnapHelper {

    /**
     * Created on first use from whichever layout manager is passed at that time, then reused for
     * every later call; horizontalHelper works the same way.
     */
    private OrientationHelper verticalHelper;

    private OrientationHelper horizontalHelper;
    /**
     * Kept only to build the LinearSmoothScroller in createScroller.
     */
    private Context context;

    public CenterSnapHelper(Context context) {
        this.context = context;
    }

    @Override
    public final int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // Index 0 holds the horizontal offset and index 1 the vertical one, and an axis the layout
        // manager cannot scroll stays 0, so a vertical list gets {0, dy}. A positive value means
        // the child's center lies past the container center, so scrolling by that amount brings
        // the child back to the middle.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView,
                    getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public final int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Without a scroll vector there is no way to tell which direction the end of the list
        // lies, so this returns NO_POSITION and picks no fling target.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }

        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }

        int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        RecyclerView.SmoothScroller.ScrollVectorProvider vectorProvider =
                (RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager;

        // The vector toward the last item shows which way positions grow. A negative component, as
        // in a reversed layout, flips the sign of the estimated jump below, so a fling toward the
        // end still adds to the position.
        PointF vectorForEnd = vectorProvider.computeScrollVectorForPosition(itemCount - 1);
        if (vectorForEnd == null) {
            return RecyclerView.NO_POSITION;
        }

        int distanceHorizontal = 0;
        int distanceVertical = 0;
        if (layoutManager.canScrollHorizontally()) {
            distanceHorizontal = estimateNextPositionDiffForFling(layoutManager,
                    getHorizontalHelper(layoutManager), velocityX, 0);
            if (vectorForEnd.x < 0) {
                distanceHorizontal = -distanceHorizontal;
            }
        }

        if (layoutManager.canScrollVertically()) {
            distanceVertical = estimateNextPositionDiffForFling(layoutManager,
                    getVerticalHelper(layoutManager), 0, velocityY);

            if (vectorForEnd.y < 0) {
                distanceVertical = -distanceVertical;
            }
        }

        // When both axes scroll, the vertical estimate wins. A zero jump, whether from a slow
        // fling or from an item size of zero or less, gives NO_POSITION.
        int deltaJump = layoutManager.canScrollVertically() ? distanceVertical : distanceHorizontal;
        if (deltaJump == 0) {
            return RecyclerView.NO_POSITION;
        }

        // Example: current position 5 with a jump of 3 gives 8, which is clamped to 5 when
        // itemCount is 6; a jump of -9 clamps to 0.
        int targetPos = currentPosition + deltaJump;
        if (targetPos < 0) {
            targetPos = 0;
        }
        if (targetPos >= itemCount) {
            targetPos = itemCount - 1;
        }

        return targetPos;
    }

    @Override
    public final View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Vertical is checked first, so a layout that scrolls both ways is snapped along its
        // vertical axis only; a layout that scrolls neither way has no snap view.
        if (layoutManager.canScrollVertically()) {
            return findCenterView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            return findCenterView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    /**
     * With helper.getDecoratedStart(child)=100 and helper.getDecoratedMeasurement(child)=200, childCenter is 200; with helper.getStartAfterPadding()=0 and
     * helper.getTotalSpace()=1000, containerCenter is 500, so this returns -300.
     */
    private static int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView,
                                        OrientationHelper helper) {
        final int childCenter = helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            // Without clip-to-padding, the center is taken as half the full end coordinate,
            // padding included.
            containerCenter = helper.getEnd() / 2;
        }
        return childCenter - containerCenter;
    }

    private int estimateNextPositionDiffForFling(RecyclerView.LayoutManager layoutManager,
                                                 OrientationHelper helper, int velocityX, int velocityY) {
        // scroll distances for the fling velocity
        int[] distances = calculateScrollDistance(velocityX, velocityY);
        // A non-positive item size cannot turn pixels into a count of items, so the estimate is
        // zero items.
        float distancePerChild = computeDistancePerChild(layoutManager, helper);
        if (distancePerChild <= 0) {
            return 0;
        }
        // Only the component with the larger magnitude counts, and it keeps its sign; for example
        // distances {40, -900} give -900, which rounds to -3 items at 300 px per child.
        int distance =
                Math.abs(distances[0]) > Math.abs(distances[1]) ? distances[0] : distances[1];
        return (int) Math.round(distance / distancePerChild);
    }

    private static View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestChild = null;
        final int center;
        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        // Strict less-than keeps the earliest child in index order when two children are equally
        // close.
        int absClosest = Integer.MAX_VALUE;

        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            // The child's center is its decorated start plus half its decorated size, truncated
            // toward zero by the int cast.
            int childCenter = (int) (helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) * 0.5f);
            int absDistance = Math.abs(childCenter - center);

            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    /**
     * Estimates the average pixel size of one item: the span from the smallest to the largest
     * adapter position on screen, divided by how many positions that covers. Example: positions 4
     * to 6 spanning decorated start 0 to end 900 give 900 / 3 = 300. It falls back to 1.0f when
     * there are no children, no child has a position, or the span is zero.
     */
    private static float computeDistancePerChild(RecyclerView.LayoutManager layoutManager,
                                                 OrientationHelper helper) {
        View minPosView = null;
        View maxPosView = null;
        int minPos = Integer.MAX_VALUE;
        int maxPos = Integer.MIN_VALUE;
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return 1.0f;
        }

        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            int pos = layoutManager.getPosition(child);
            // Children without an adapter position are left out of both the min and the max.
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            if (pos < minPos) {
                minPos = pos;
                minPosView = child;
            }
            if (pos > maxPos) {
                maxPos = pos;
                maxPosView = child;
            }
        }

        if (minPosView == null || maxPosView == null) {
            return 1.0f;
        }

        // Min and max are taken over both views, so the span comes out right whichever way the
        // layout orders positions on screen.
        int start = Math.min(helper.getDecoratedStart(minPosView), helper.getDecoratedStart(maxPosView));
        int end = Math.max(helper.getDecoratedEnd(minPosView), helper.getDecoratedEnd(maxPosView));
        int distance = end - start;

        if (distance == 0) {
            return 1.0f;
        }
        return 1.0f * distance / ((maxPos - minPos) + 1);
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @Override
    public final RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        // A new scroller is built on each call, from the stored Context.
        return new LinearSmoothScroller(context) {
            @Override
            public final PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the base class, which asks the layout manager for the direction
                // toward the target.
                return super.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at densityDpi 160 this is 0.125 ms, so the linear timing
                // for a 400 px move is 50 ms.
                return 20f / displayMetrics.densityDpi;
            }
        };
    }
}
