/*
 * Shows a content view over a parent ViewGroup by adding a full-size RootLayout container to it,
 * rather than opening a separate window. showAsDropDown measures the content and computes a
 * position below the anchor. showAt stores that position in the container and attaches the
 * content, show adds the container with the background color and click listener, and dismiss
 * removes it. RootLayout lays out its first child at the stored offsets and asks canDispatchTouch
 * before passing touches on, which lets subclasses block input.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TipPopup {
    private Context context;
    private ViewGroup parentView;

    protected View anchorView;
    protected View contentView;
    protected RootLayout container;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * The default dims the area behind the content with translucent black; show reads it each
     * time, so it can be changed before showing.
     */
    int backgroundColor = 0xAA000000;
    /**
     * Receives taps that reach the container rather than the content; show applies it each time.
     */
    View.OnClickListener clickListener;

    public TipPopup(Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
        container = new RootLayout(context);
        // Focus in touch mode, requested again in show, lets the key listener below receive the
        // back key and dismiss.
        container.setFocusableInTouchMode(true);
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setContentView(final View contentView) {
        if (this.contentView != null) {
            // The new view is not added here; showAt adds it when it has no parent.
            container.removeView(this.contentView);
        }
        this.contentView = contentView;
    }

    protected void show() {
        container.setBackgroundColor(backgroundColor);
        container.setOnClickListener(clickListener);
        // Detaches the container from any previous parent, because addView throws for a view that
        // already has a parent. Only the container is removed from that former parent.
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        parentView.addView(container, layoutParams);
        container.requestFocus();
    }

    /**
     * Shows the content below the anchor, shifted by the given offsets and moved
     * horizontally where it fits into the visible display frame.
     */
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        int[] point = new int[2];

        // mWidth holds the anchor's height, so y starts at the anchor's bottom edge plus yoff.
        int mWidth = anchor.getHeight();

        anchor.getLocationInWindow(point);
        point[0] += xoff;
        point[1] += mWidth + yoff;

        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);

        ViewGroup.LayoutParams p = contentView.getLayoutParams();
        int childWidthSpec;
        // The content is measured at its exact layout size when one is set and otherwise at most
        // at the parent's size, so its measured width is known before the horizontal check.
        if (p != null && p.width > 0) {
            childWidthSpec = View.MeasureSpec.makeMeasureSpec(p.width, View.MeasureSpec.EXACTLY);
        } else {
            childWidthSpec = View.MeasureSpec.makeMeasureSpec(parentView.getWidth(), View.MeasureSpec.AT_MOST);
        }
        int childHeightSpec;
        if (p != null && p.height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(parentView.getHeight(), View.MeasureSpec.AT_MOST);
        }
        contentView.measure(childWidthSpec, childHeightSpec);

        boolean onTop;
        boolean onBottom;
        {
            onTop = point[0] < displayFrame.left;
            onBottom = point[0] + contentView.getMeasuredWidth() > displayFrame.right;

            // Horizontal fit is adjusted only when the content is no wider than the visible frame.
            // onTop means the left edge falls left of the frame, which moves it to frame.left +
            // xoff. Otherwise onBottom means the right edge passes frame.right, which aligns the
            // right edge with frame.right + xoff. For a frame from 0 to 1080, width 400, xoff -100
            // and x 900, x becomes 580.
            if (contentView.getMeasuredWidth() <= (displayFrame.right - displayFrame.left)) {
                if (!onTop) {
                    if (onBottom) {
                        point[0] = displayFrame.right + xoff - contentView.getMeasuredWidth();
                    }
                } else {
                    point[0] = displayFrame.left + xoff;
                }
            }
        }

        showAt(point[0], point[1]);
    }

    protected void showAt(int x, int y) {
        if (contentView != null) {
            container.offsetX = x;
            container.offsetY = y;

            // Content that is already attached only needs a new layout pass so that
            // RootLayout.onLayout applies the new offsets. Otherwise it is added, with
            // wrap_content size when it has no layout params.
            if (contentView.getParent() != null) {
                contentView.requestLayout();
            } else {
                ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
                if (contentParams == null) {
                    contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                container.addView(contentView, contentParams);
            }
        }

        // show runs even when no content is set, which attaches an empty container.
        show();
    }

    public void dismiss() {
        parentView.removeView(container);
    }

    /**
     * Called for every touch that reaches the container; returning false makes RootLayout consume
     * the touch without passing it to its children or its own click handling.
     */
    protected boolean canDispatchTouch() {
        return true;
    }

    public final class RootLayout extends FrameLayout {

        int offsetX, offsetY;

        public RootLayout(Context context) {
            super(context);
        }

        @Override
        protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Only the first child is placed, at the offsets from showAt and with its measured
            // size; the container itself fills the parent through MATCH_PARENT.
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                child.layout(offsetX, offsetY, offsetX + child.getMeasuredWidth(),
                        offsetY + child.getMeasuredHeight());
            }
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent ev) {
            if (canDispatchTouch()) {
                return super.dispatchTouchEvent(ev);
            } else {
                return true;
            }
        }
    }

}
