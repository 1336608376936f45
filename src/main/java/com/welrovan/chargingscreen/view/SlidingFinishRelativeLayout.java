/*
 * A RelativeLayout that handles its own touches, letting the user drag its content up or to the
 * right by scrolling. On release or a fast fling, it either slides the content nearly out of view
 * or springs it back. onTouch records the press and fixes a drag direction once the finger leaves
 * the touch slop. It then scrolls with the finger and decides whether to finish. The slide and
 * restore helpers start the Scroller, and computeScroll applies its positions frame by frame. Once
 * finishing is set, later touches are ignored.
 */
package com.welrovan.chargingscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.priledor.style.picscollage.ScreenUtils3;

public class SlidingFinishRelativeLayout extends RelativeLayout implements View.OnTouchListener {
    /**
     * Fling speed threshold in pixels per second, matching the 1000 units passed to
     * computeCurrentVelocity; converted from dp once when the class loads.
     */
    private static final int velocityThreshold = ScreenUtils3.dpToPx(1166f);
    private Scroller scroller;
    private OnSlidingFinishListener slidingFinishListener;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private VelocityTracker velocityTracker;
    private boolean finishing;
    private int direction;

    public SlidingFinishRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingFinishRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new AccelerateInterpolator(), true);
        setOnTouchListener(this);
    }

    public void setSlidingFinishListener(OnSlidingFinishListener slidingFinishListener) {
        this.slidingFinishListener = slidingFinishListener;
    }

    private void slideOutLeft() {
        int dx = getWidth() + getScrollX();
        // Ends at scrollX = 1 - width, one pixel short of fully off-screen, at 0.18 ms per pixel.
        // For example, width 1000 and scrollX -200 give 800 px in 144 ms.
        scroller.startScroll(getScrollX(), 0, -dx + 1, 0, (int)(Math.abs(dx)*0.18f));
        postInvalidate();
    }
    private void slideOutDown() {
        int dy = getHeight() - getScrollY();
        // Ends at scrollY = height - 1, with the same 0.18 ms per pixel.
        scroller.startScroll(0,getScrollY(),0,dy-1,(int)(Math.abs(dy)*0.18f));
        postInvalidate();
    }

    private void restorePosition() {
        int dx = getScrollX();
        int dy = getScrollY();
        int duration;
        // Duration follows the larger axis; for example, scrollX -300 and scrollY 40 give 54 ms.
        if(Math.abs(dx) > Math.abs(dy))duration = (int)(Math.abs(dx)*0.18f);
        else duration = (int)(Math.abs(dy*0.18f));
        scroller.startScroll(getScrollX(),getScrollY(),-dx,-dy,duration);
        postInvalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false once finishing means further touches are not consumed here.
        if(finishing)return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        velocityTracker.computeCurrentVelocity(1000);
        switch (event.getAction()) {
            // getAction() is not masked, so ACTION_DOWN, UP and MOVE match 0, 1 and 2 here; cancel
            // and pointer actions fall to default.
            case 0:
                direction = 0;
                downX = (int) event.getX();
                lastX = downX;
                downY = (int) event.getY();
                lastY = downY;
                break;
            case 1:
                switch (direction) {
                    case 1:
                        // A release finishes only past a third of the height (up) or a fifth of
                        // the width (right). For example, height 900 needs scrollY above 299.7.
                        if (((float) getScrollY()) > 0.333f * ((float) getHeight())) {
                            finishing = true;
                            slideOutDown();
                            break;
                        }
                        break;
                    case 2:
                        if (((float) getScrollX()) < (-((float) getWidth())) * 0.2f) {
                            finishing = true;
                            slideOutLeft();
                            break;
                        }
                        break;
                }
                // The tracker is recycled at the end of each gesture and obtained again on the
                // next event.
                velocityTracker.recycle();
                velocityTracker = null;
                if(!finishing)restorePosition();
                break;
            case 2:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Deltas are positive when the finger moves left or up, which is the sign scrollBy
                // needs to make the content follow the finger.
                int dx = lastX - x;
                int dy = lastY - y;
                lastX = x;
                lastY = y;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Inside the slop square around the press point, nothing scrolls and no direction
                // is chosen, though lastX and lastY still track the finger.
                if (Math.abs(x - downX) < slop && Math.abs(y - downY) < slop) {
                    break;
                }
                if (v instanceof AbsListView) {
                    // pretend we are cancelling, not dispatching touch events to its children
                    MotionEvent mockCancelEvent = MotionEvent.obtain(event);
                    // Keeps the pointer index bits while turning the event into ACTION_CANCEL.
                    mockCancelEvent.setAction(event.getActionIndex() << 8 | MotionEvent.ACTION_CANCEL);
                    v.onTouchEvent(mockCancelEvent);
                }
                // The direction is fixed once per gesture, on the first move outside the slop. A
                // finger that is left-and-down or level gives 0. Left-and-up gives 1, and
                // right-and-down gives 2. Right-and-up compares the weighted distances: 30 right
                // and 100 up gives 150 against about 300, so 1; 100 and 100 gives 500 against 300,
                // so 2.
                if (direction == 0) {
                    // 1: slide up, 2: slide right, 0: neither
                    int newDirection = 2;
                    if (x <= downX && y >= downY) {
                        newDirection = 0;
                    } else if (x > downX && y < downY
                            ? !(((float) (x - downX)) / 0.2f >= ((float) (downY - y)) / 0.333f)
                            : x <= downX) {
                        newDirection = 1;
                    }
                    direction = newDirection;
                }
                switch (direction) {
                    case 1:
                        // Upward velocity is negative, so a fling faster than the threshold
                        // finishes at once. A step that would take scrollY below 0 is skipped
                        // rather than clamped.
                        if (velocityTracker.getYVelocity() >= (float)(-velocityThreshold)) {
                            if (getScrollY() + dy < 0) break;
                            scrollBy(0, dy);
                            break;
                        }
                        finishing = true;
                        slideOutDown();
                        break;
                    case 2:
                        // A rightward fling faster than the threshold finishes at once. Steps that
                        // would make scrollX positive are skipped, so the content can't move left
                        // of its rest position.
                        if (velocityTracker.getXVelocity() <= (float)( velocityThreshold)) {
                            if (getScrollX() + dx > 0) break;
                            scrollBy(dx, 0);
                            break;
                        }
                        finishing = true;
                        slideOutLeft();
                        break;
                }
                break;
            default :
                // Cancel and other unmatched actions spring the content back unless it is already
                // finishing.
                if(!finishing)restorePosition();
        }
        // Scrolling children also get the event through their own handler, and their result is
        // returned instead of true.
        if(v instanceof ScrollView || v instanceof AbsListView) {
            return v.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!scroller.computeScrollOffset()) {
            return;
        }
        // Each frame moves to the Scroller's current offset and invalidates, which calls
        // computeScroll again until the scroll is done.
        scrollTo(scroller.getCurrX(), scroller.getCurrY());
        invalidate();
        scroller.isFinished();
    }

    public interface OnSlidingFinishListener {
    }
}
