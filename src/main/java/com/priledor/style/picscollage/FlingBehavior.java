/*
 * Touch handling comes in two stages: onInterceptTouchEvent watches a gesture and claims it once
 * the finger travels past the touch slop, and onTouchEvent then shifts the view's top and bottom
 * offset by each move's delta. On release it starts an OverScroller fling that FlingRunnable
 * advances frame by frame until onFlingFinished. Both handlers share the pointer id, last y,
 * dragging flag and velocity tracker, and a gesture is tracked only when canDrag allows it. Drags
 * and flings keep the offset between minus the view's height and 0.
 */
package com.priledor.style.picscollage;

import android.support.v4.math.MathUtils;
import android.support.v4.view.ViewCompat;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/*
 * A CoordinatorLayout behavior that lets its view be dragged and flung vertically.
 */
public abstract class FlingBehavior<V extends View> extends ViewOffsetBehavior<V> {
    /**
     * -1 means no pointer is tracked; it is set on ACTION_DOWN and reset on up or cancel.
     */
    private int activePointerId = -1;
    OverScroller scroller;
    /**
     * Read lazily from ViewConfiguration on the first touch event, since the context comes from
     * the parent.
     */
    private int touchSlop = -1;
    private int lastTouchY;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    private Runnable flingRunnable;

    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With the default false, both handlers ignore the down event and no drag starts; subclasses
     * override it to enable dragging.
     */
    protected boolean canDrag() {
        return false;
    }

    @Override
    public final boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        // Shortcut out while already dragging
        if (ev.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();

                // Only a down inside the child's bounds starts tracking; the gesture is not
                // claimed until movement passes the slop.
                if (canDrag() && parent.isPointInChildBounds(child, x, y)) {
                    lastTouchY = y;
                    activePointerId = ev.getPointerId(0);
                    ensureVelocityTracker();
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                if (activePointerId == -1) {
                    // We don't have a valid pointer index.
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int y2 = (int) ev.getY(pointerIndex);
                int yDiff = Math.abs(y2 - lastTouchY);
                // Example: with a slop of 8, moving from y 100 to 110 sets dragging, and returning
                // true hands the following events to onTouchEvent.
                if (yDiff > touchSlop) {
                    dragging = true;
                    lastTouchY = y2;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // Every event while a tracker exists, including the down that created it, is fed in so the
        // release velocity covers the whole gesture.
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        return dragging;
    }

    @Override
    public final boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();

                if (parent.isPointInChildBounds(child, x, y) && canDrag()) {
                    lastTouchY = y;
                    activePointerId = ev.getPointerId(0);
                    ensureVelocityTracker();
                } else {
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Uses the pointer id saved on the down event; if that pointer is not in this
                // event, the move is declined.
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    return false;
                }

                final int y = (int) ev.getY(activePointerIndex);
                // dy is positive when the finger moves up.
                int dy = lastTouchY - y;

                // The slop is taken off the first delta so the view does not jump: with a slop of
                // 8, dy 20 becomes 12 and dy -20 becomes -12.
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    if (dy > 0) {
                        dy -= touchSlop;
                    } else {
                        dy += touchSlop;
                    }
                }

                if (dragging) {
                    // The new offset is the current offset minus dy, clamped between
                    // getMinDragOffset and 0: at offset -100, an upward dy of 30 gives -130.
                    lastTouchY = y;
                    // We're being dragged so scroll the view
                    scrollByDelta(parent, child, dy, getMinDragOffset(child), 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    // Units of 1000 give the velocity in pixels per second for the fling.
                    velocityTracker.computeCurrentVelocity(1000);
                    float yvel = velocityTracker.getYVelocity(activePointerId);
                    int maxBottom = -getMaxDragOffset(child);
                    // A fling still running is removed first so two runnables never drive the
                    // offset at once.
                    if (this.flingRunnable != null) {
                        child.removeCallbacks(flingRunnable);
                        flingRunnable = null;
                    }
                    if (this.scroller == null) {
                        scroller = new OverScroller(child.getContext());
                    }
                    // The fling starts at the current offset with the release velocity, bounded on
                    // y between minus the view's height and 0, with x held at 0.
                    this.scroller.fling(0, getTopAndBottomOffset(), 0, Math.round(yvel), 0, 0, maxBottom, 0);
                    // If the scroller has nothing to animate, the fling ends at once and
                    // onFlingFinished is called directly.
                    if (scroller.computeScrollOffset()) {
                        flingRunnable = new FlingRunnable(parent, child);
                        ViewCompat.postOnAnimation(child, flingRunnable);
                    } else {
                        onFlingFinished(parent, child);
                    }
                }
                // $FALLTHROUGH
            case MotionEvent.ACTION_CANCEL: {
                // Up falls through to here, so both up and cancel end the drag and recycle the
                // tracker.
                dragging = false;
                activePointerId = -1;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }

        return true;
    }

    protected void onFlingFinished(CoordinatorLayout parent, V child) {
        // no-op
    }

    /**
     * Passes the widest bounds, so any offset is applied as given and the return is the old offset
     * minus the new one.
     */
    public final int scrollToOffset(CoordinatorLayout coordinatorLayout, V header, int offset) {
        return applyOffsetWithinRange(coordinatorLayout, header, offset,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    protected int applyOffsetWithinRange(CoordinatorLayout coordinatorLayout, V view,
                                         int offset, int min, int max) {
        int curOffset = getTopAndBottomOffset();
        // Nothing moves when min is 0 or the current offset is already outside min..max. Example:
        // with min -300, max 0 and current -100, a request for -350 clamps to -300, is set, and
        // 200 is returned.
        if (min != 0 && curOffset >= min && curOffset <= max) {
            // If we have some scrolling range, and we're currently within the min and max
            // offsets, calculate a new offset
            offset = MathUtils.clamp(offset, min, max);
            if (curOffset != offset) {
                setTopAndBottomOffset(offset);
                // Return the difference between the new and old offset
                return curOffset - offset;
            }
        }
        return 0;
    }

    protected int getCurrentOffset() {
        return getTopAndBottomOffset();
    }


    /**
     * Turns a touch delta into a target offset; the return is how far the offset moved, or 0 when
     * nothing changed.
     */
    protected final int scrollByDelta(CoordinatorLayout parent, V layout, int dy,
                                      int minOffset, int maxOffset) {
        final int curOffset = getCurrentOffset();
        return applyOffsetWithinRange(parent, layout, curOffset - dy, minOffset, maxOffset);
    }

    protected int getMinDragOffset(V view) {
        return -view.getHeight();
    }

    protected int getMaxDragOffset(V view) {
        return view.getHeight();
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    final class FlingRunnable implements Runnable {
        private final CoordinatorLayout layout;
        private final V view;

        FlingRunnable(CoordinatorLayout parent, V layout) {
            this.layout = parent;
            this.view = layout;
        }

        @Override
        public final void run() {
            // Each frame advances the scroller, applies its y as the offset and reposts; once
            // computeScrollOffset returns false, onFlingFinished runs and nothing is reposted.
            if (view != null && scroller != null) {
                if (scroller.computeScrollOffset()) {
                    scrollToOffset(layout, view, scroller.getCurrY());
                    // Post ourselves so that we run on the next animation
                    ViewCompat.postOnAnimation(view, this);
                } else {
                    onFlingFinished(layout, view);
                }
            }
        }
    }
}
