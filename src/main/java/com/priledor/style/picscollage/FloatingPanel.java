package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Overlay frame added to parent that draws one content view at an absolute offset. The back key
 * dismisses it.
 */
public class FloatingPanel {

    /**
     * Semi-transparent black scrim: alpha 0xaa is 170/255, about 67% opaque.
     */
    public int backgroundColor = 0xaa000000;
    public View.OnClickListener clickListener;
    protected View anchor;
    protected FloatingPanel.OffsetLayout frame;
    protected View content;

    private Context context;
    private ViewGroup parent;
    private ViewGroup.LayoutParams layoutParams;

    public FloatingPanel(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        this.frame = new FloatingPanel.OffsetLayout(context);
        // Must be focusable in touch mode so requestFocus in show() succeeds and the frame
        // receives the back key.
        frame.setFocusableInTouchMode(true);
        frame.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    FloatingPanel.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The new view is only stored here; it is attached to the frame on the next setPosition.
     */
    public void setContent(View content) {
        if (this.content != null) {
            frame.removeView(this.content);
        }
        this.content = content;
    }

    protected void show() {
        frame.setBackgroundColor(backgroundColor);
        frame.setOnClickListener(clickListener);
        // The frame must be detached first, since addView throws for a view that already has a
        // parent. Only the frame is removed from that former parent.
        if (frame.getParent() != null) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
        parent.addView(frame, layoutParams);
        frame.requestFocus();
    }

    /**
     * Requires content to be set and parent to be laid out. Content gets equal margins: parent
     * 1080 wide, content 600, x = 240.
     */
    public final void centerInParent() {
        int width, height;
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // A positive layout size is measured exactly. MATCH_PARENT, WRAP_CONTENT or missing params
        // are capped at the parent size.
        if (lp != null && lp.width > 0) {
            width = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
        } else {
            width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST);
        }
        if (lp != null && lp.height > 0) {
            height = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
        }
        content.measure(width, height);
        int x = (parent.getWidth() - content.getMeasuredWidth()) / 2;
        int y = (parent.getHeight() - content.getMeasuredHeight()) / 2;
        setPosition(x, y);
    }

    /**
     * Places content just below the anchor, shifted by the offsets. Content is measured the same
     * way as in centerInParent.
     */
    public void showAt(View anchor, int offsetX, int offsetY) {
        int anchorHeight = anchor.getHeight();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int left = location[0] + offsetX;
        // Top is the anchor's bottom edge in window coordinates plus offsetY.
        int top = location[1] + anchorHeight + offsetY;

        Rect winFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(winFrame);

        int width, height;
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        if (lp != null && lp.width > 0) {
            width = View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY);
        } else {
            width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.AT_MOST);
        }
        if (lp != null && lp.height > 0) {
            height = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
        }
        content.measure(width, height);

        // Horizontal correction applies only when content fits the visible frame width; wider
        // content keeps the computed left.
        boolean adjustLeft = left < winFrame.left;
        boolean adjustRight = left + content.getMeasuredWidth() > winFrame.right;
        if (content.getMeasuredWidth() > winFrame.right - winFrame.left) {
            // no space to adjust position
        } else if (adjustLeft) {
            left = winFrame.left + offsetX;
        } else if (adjustRight) {
            // Aligns the right edge with the visible frame: right 1080, offset 0, width 400 gives
            // left 680.
            left = winFrame.right + offsetX - content.getMeasuredWidth();
        } else {
            left = left;
        }

        int[] loc = new int[]{left, top};
        setPosition(loc[0], loc[1]);
    }

    /**
     * Stores the offset that OffsetLayout uses. The first call attaches content with its own
     * params or WRAP_CONTENT; later calls only relayout. Always ends in show().
     */
    protected void setPosition(int x, int y) {
        if (content != null) {
            frame.offsetX = x;
            frame.offsetY = y;
            if (content.getParent() != null) {
                content.requestLayout();
            } else {
                ViewGroup.LayoutParams lp;
                if (content.getLayoutParams() != null) {
                    lp = content.getLayoutParams();
                } else {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                frame.addView(content, lp);
            }
        }
        show();
    }

    public void dismiss() {
        parent.removeView(frame);
    }

    protected boolean isTouchEnabled() {
        return true;
    }

    /**
     * Lays out only the first child, at offsetX/offsetY from the frame's top-left and at its
     * measured size. Other children are not positioned.
     */
    public final class OffsetLayout extends FrameLayout {
        int offsetX, offsetY;

        public OffsetLayout(Context context) {
            super(context);
        }

        @Override
        protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                child.layout(offsetX, offsetY,
                        offsetX + child.getMeasuredWidth(), offsetY + child.getMeasuredHeight());
            }
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent event) {
            // When touch is disabled, events are consumed here and never reach children or the
            // click listener.
            if (isTouchEnabled()) {
                return super.dispatchTouchEvent(event);
            }
            return true;
        }
    }
}
