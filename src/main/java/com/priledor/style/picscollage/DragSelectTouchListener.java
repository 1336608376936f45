/*
 * Lets a RecyclerView select a range of items by dragging a finger after start() is called. Touch
 * events are intercepted only while a drag is active. Each move finds the adapter position under
 * the finger and reports only the difference from the previously reported range to
 * OnSelectChangeListener. Past the bottom threshold or above the top one, an OverScroller-timed
 * frame loop keeps scrolling and reselects at the last finger position even while the finger is
 * still. Lifting the finger, cancelling, or a second pointer going up calls reset(), which ends
 * the drag.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * A touch listener for use with {@link RecyclerView}s that allows selecting items by dragging,
 * auto-scrolling near the edges.
 */
public final class DragSelectTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Height of the bottom edge band: 56 dp converted with the system density, e.g. density 3
     * gives 168 px.
     */
    private int autoScrollThreshold =
            (int) (Resources.getSystem().getDisplayMetrics().density * 56);

    /**
     * Captured in onInterceptTouchEvent; the scroll loop scrolls and hit-tests against it, so
     * startAutoScroll does nothing until it is set.
     */
    RecyclerView recyclerView;
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True while the finger is past the top or bottom threshold; while either is set, move events
     * skip direct selection and the scroll loop selects instead.
     */
    boolean autoScrollUp;
    boolean autoScrollDown;
    private int topThreshold;
    private int bottomThreshold;
    /**
     * Signed pixels per scroll step, negative for upward; clamped to the range -16..16 before use.
     */
    int scrollSpeed;
    /**
     * Last finger position inside an edge band; Float.MIN_VALUE in both marks it as unset, so the
     * scroll loop scrolls without selecting.
     */
    private float lastX;
    private float lastY;

    /**
     * Members for tracking drag events.
     */
    private boolean active;
    /**
     * Anchor and current end of the drag; NO_POSITION when inactive.
     */
    private int startPosition;
    private int endPosition;
    /**
     * Bounds of the range last reported to the listener, so later calls report only what changed.
     */
    private int lastMin;
    private int lastMax;

    /**
     * The listener for when selection should change.
     */
    public OnSelectChangeListener selectListener;

    public DragSelectTouchListener() {
        reset();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false leaves touches to the RecyclerView when no drag is active or there is
        // nothing to select.
        if (!active || rv.getAdapter().getItemCount() == 0) {
            return false;
        }

        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            reset();
        }

        recyclerView = rv;
        // Thresholds follow the current height, e.g. a height of 1920 with a 168 px band gives a
        // bottom threshold of 1752; a top threshold of -20 starts upward scrolling only once the
        // finger is more than 20 px above the view.
        int bottomY = rv.getHeight();
        topThreshold = -20;
        bottomThreshold = bottomY - autoScrollThreshold;
        return true;
    }

    private void startAutoScroll() {
        if (recyclerView == null) {
            return;
        }
        Context context = recyclerView.getContext();
        // The scroller is created once and then reused.
        if (scroller == null) {
            Interpolator polator = new LinearInterpolator();
            scroller = new android.widget.OverScroller(context, polator);
        }
        // A new loop starts only after the previous one ended or was aborted, so entering an edge
        // band again does not stack frame callbacks.
        if (scroller.isFinished()) {
            recyclerView.removeCallbacks(scrollRunnable);

            android.widget.OverScroller scr = scroller;
            int startX = scroller.getCurrX();
            int startY = scroller.getCurrY();
            // The scroll acts only as a timer: computeScrollOffset stays true for up to 100000 ms.
            // The distance moved each frame comes from scrollSpeed, not from this 5000 px target.
            scr.startScroll(startX, startY, 0, 5000, 100000);
            android.support.v4.view.ViewCompat.postOnAnimation(recyclerView, scrollRunnable);
        }
    }

    /**
     * Aborting marks the scroller finished, which lets the next startAutoScroll begin a fresh
     * loop. A non-null scroller means startAutoScroll already saw a non-null recyclerView.
     */
    private void stopAutoScroll() {
        if (scroller != null && !scroller.isFinished()) {
            recyclerView.removeCallbacks(scrollRunnable);
            scroller.abortAnimation();
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
        // Do nothing.
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!active) {
            return;
        }

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // While auto-scrolling, selection follows the scroll loop and its stored
                // coordinates instead of this event.
                if (!autoScrollUp && !autoScrollDown) {
                    selectItemAt(rv, e.getX(), e.getY());
                }
                int y = (int) e.getY();
                if (y < topThreshold) {
                    lastX = e.getX();
                    lastY = e.getY();
                    // Speed grows with the distance past the threshold: y = -80 gives (-20 + 80) /
                    // -6 = -10, i.e. 10 px per step upward.
                    scrollSpeed = (topThreshold - y) / -6;
                    if (!autoScrollUp) {
                        autoScrollUp = true;
                        startAutoScroll();
                    }
                } else if (y > bottomThreshold) {
                    lastX = e.getX();
                    lastY = e.getY();
                    // E.g. y = 1800 with a threshold of 1752 gives 48 / 6 = 8 px per step
                    // downward.
                    scrollSpeed = (y - bottomThreshold) / 6;
                    if (!autoScrollDown) {
                        autoScrollDown = true;
                        startAutoScroll();
                    }
                } else {
                    // Back in the middle band: clear both flags and the stored position, then stop
                    // the loop.
                    autoScrollDown = false;
                    autoScrollUp = false;
                    lastX = Float.MIN_VALUE;
                    lastY = Float.MIN_VALUE;
                    stopAutoScroll();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second pointer lifting also ends the drag.
            case MotionEvent.ACTION_POINTER_UP:
                reset();
                break;
        }
    }

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // This is used to allow auto scrolling when the finger isn't moving
            if (autoScrollUp || autoScrollDown) {

                int amount = scrollSpeed > 0
                        ? Math.min(scrollSpeed, 16)
                        : Math.max(scrollSpeed, -16);

                recyclerView.scrollBy(0, amount);

                if (lastX != Float.MIN_VALUE && lastY != Float.MIN_VALUE) {
                    selectItemAt(recyclerView, lastX, lastY);
                }

                handler.postDelayed(this, 25);
            }
        }
    };

    /**
     * Drives the auto scrolling on each animation frame.
     */
    android.widget.OverScroller scroller;
    /**
     * Runs once per animation frame while the scroller's timer lasts. It scrolls by the clamped
     * speed, reselects under the stored finger position because the content moved under a still
     * finger, then posts itself again.
     */
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller != null && scroller.computeScrollOffset()) {
                // At most 16 px per frame in either direction; a speed of 0 takes the second
                // branch and yields 0.
                int amount = scrollSpeed > 0
                        ? Math.min(scrollSpeed, 16)
                        : Math.max(scrollSpeed, -16);

                recyclerView.scrollBy(0, amount);

                // This is used to allow auto scrolling when the finger isn't moving
                if (lastX != Float.MIN_VALUE && lastY != Float.MIN_VALUE) {
                    selectItemAt(recyclerView, lastX, lastY);
                }

                android.support.v4.view.ViewCompat.postOnAnimation(recyclerView, this);
            }
        }
    };

    /**
     * Ignores points over no child, children without an adapter position, and the position already
     * reached, so the listener hears only real changes.
     */
    private void selectItemAt(RecyclerView rv, float x, float y) {
        View v = rv.findChildViewUnder(x, y);
        if (v != null) {
            int position = rv.getChildAdapterPosition(v);
            if (position != RecyclerView.NO_POSITION && endPosition != position) {
                endPosition = position;
                notifySelectChange();
            }
        }
    }

    /**
     * Compares the new range [min, max] with the last reported one. Each side that grew is
     * reported as selected and each side that shrank as unselected. Example: anchor 5 with last
     * range 5..8, finger moves to 3. Then min 3 < 5 reports 3..4 selected, max 5 < 8 reports 6..8
     * unselected, and 3..5 is stored.
     */
    private void notifySelectChange() {
        if (selectListener == null) {
            return;
        }

        if (startPosition == RecyclerView.NO_POSITION || endPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int min = Math.min(startPosition, endPosition);
        int max = Math.max(startPosition, endPosition);
        if (lastMin == RecyclerView.NO_POSITION || lastMax == RecyclerView.NO_POSITION) {
            if (max - min == 1) {
                selectListener.onSelectChange(min, min, true);
            } else {
                selectListener.onSelectChange(min, max, true);
            }
        } else {
            if (min > lastMin) {
                selectListener.onSelectChange(lastMin, min - 1, false);
            } else if (min < lastMin) {
                selectListener.onSelectChange(min, lastMin - 1, true);
            }
            if (max > lastMax) {
                selectListener.onSelectChange(lastMax + 1, max, true);
            } else if (max < lastMax) {
                selectListener.onSelectChange(max + 1, lastMax, false);
            }
        }
        // Remembered so the next call reports only the difference.
        lastMin = min;
        lastMax = max;
    }

    /**
     * Returns to idle: inactive, no positions, no pending callbacks and no auto-scroll. Called
     * from the constructor, on an intercepted touch-down, and when the gesture ends.
     */
    private void reset() {
        active = false;
        startPosition = RecyclerView.NO_POSITION;
        endPosition = RecyclerView.NO_POSITION;
        lastMin = RecyclerView.NO_POSITION;
        lastMax = RecyclerView.NO_POSITION;
        handler.removeCallbacks(autoScrollRunnable);
        autoScrollUp = false;
        autoScrollDown = false;
        lastX = Float.MIN_VALUE;
        lastY = Float.MIN_VALUE;
        stopAutoScroll();
    }

    /**
     * Starts drag selection. You should call this method on a long click event.
     *
     * @param position Position of first item to be selected.
     */
    public void start(int position) {
        // No callback is made for this position itself. Seeding lastMin and lastMax with it makes
        // later moves diff against a one-item range.
        active = true;
        startPosition = position;
        endPosition = position;
        lastMin = position;
        lastMax = position;
    }

    /**
     * A callback for when selection changes during a drag selection.
     * 用于批量操作的区间改变
     */
    public interface OnSelectChangeListener {
        /**
         * @param start    Start position of selection, inclusive.
         * @param end      End position of selection, inclusive.
         * @param isSelect Whether the items are being selected or unselected.    设置true的区间，设置false的区间
         */
        void onSelectChange(int start, int end, boolean isSelect);
    }
}
