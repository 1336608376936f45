/*
 * Draws a vertical band and lets the user drag either its top or its bottom edge, then reports the
 * band's position and height to a listener when the finger lifts. A touch within handleSize of the
 * band's top or bottom starts a drag. The opposite edge of areaText, in this view's coordinates,
 * becomes anchorY. Each move passes the finger y and that anchor to setRange, which orders the two
 * values, clamps them to edgeTop/edgeBottom and applies them as margins on areaView. The range
 * stored before the first layout is applied once in onLayout, when child positions are known.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class AdjustAreaView extends RelativeLayout
{
    private View areaView;
    private TextView areaText;
    private ImageView topHandle;
    private ImageView bottomHandle;
    /**
     * Height of one line of areaText's font (bottom minus top of its metrics); stays 0 until
     * setAdjustAreaText runs.
     */
    private float textHeight;
    /**
     * Makes onLayout apply the stored range only once, since setRange itself triggers further
     * layouts.
     */
    private boolean layoutDone;
    /**
     * Clamping bounds used by setRange, in this view's coordinates; if both stay 0, any bottom
     * above 0 is clamped to 0.
     */
    private int edgeTop;
    private int edgeBottom;
    private boolean touching = false;
    /**
     * Last values passed to setRange, kept before swapping or clamping so the first layout can
     * replay them.
     */
    private float rangeTop = 0.0f;
    private float rangeBottom = 0.0f;
    /**
     * Height of the touch band at each edge of areaView that counts as grabbing a handle: 30dp
     * converted to pixels.
     */
    private float handleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, this.getResources().getDisplayMetrics());
    /**
     * Fixed end of the range during a drag, set on ACTION_DOWN from the edge that is not being
     * dragged.
     */
    private float anchorY;
    private OnAdjustListener adjustListener;

    public AdjustAreaView(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tt, this, true);
        this.areaText = (TextView)this.findViewById(R.id.ba);
        this.areaView = this.findViewById(R.id.bb);
        final RelativeLayout topHandleFrame = (RelativeLayout)this.areaView.findViewById(R.id.b_8);
        final RelativeLayout bottomHandleFrame = (RelativeLayout)this.areaView.findViewById(R.id.kd);
        this.topHandle = (ImageView)topHandleFrame.findViewById(R.id.b_7);
        this.bottomHandle = (ImageView)bottomHandleFrame.findViewById(R.id.ka);
    }

    /**
     * Children have no positions until the first layout, so setRange cannot compute margins
     * earlier.
     */
    @Override
    protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!this.layoutDone) {
            this.setRange(this.rangeTop, this.rangeBottom);
            this.layoutDone = true;
        }
    }

    public final void setAdjustAreaText(final String text) {
        this.areaText.setText(text);
        final TextPaint paint = this.areaText.getPaint();
        this.textHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
    }

    /**
     * The result of super is ignored. Returning false on a down outside both handle bands leaves
     * the gesture to other views, and this view then gets no move or up events for it.
     */
    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
        final float y = motionEvent.getY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // True when y lies in [areaView top, areaView top + handleSize], i.e. the top
                // handle is grabbed.
                if (y - this.areaView.getTop() <= this.handleSize && y >= this.areaView.getTop()) {
                    this.touching = true;
                    // Dragging the top keeps the label's bottom fixed, so the bottom becomes the
                    // anchor.
                    this.anchorY = this.areaText.getBottom() + this.areaView.getTop();
                    this.updateTextVisibility();
                    this.updateHandleImages(y);
                    break;
                }
                if (!(this.areaView.getBottom() - y <= this.handleSize && y <= this.areaView.getBottom())) {
                    return false;
                }
                this.touching = true;
                // Dragging the bottom keeps the label's top fixed.
                this.anchorY = this.areaText.getTop() + this.areaView.getTop();
                this.updateTextVisibility();
                this.updateHandleImages(y);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                this.touching = false;
                this.updateTextVisibility();
                this.resetHandleImages();
                // The listener is told only when the drag ends, not on every move.
                this.notifyAdjust();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                this.updateHandleImages(y);
                this.touching = true;
                this.updateTextVisibility();
                // Because setRange swaps reversed values, the dragged edge may cross the anchor
                // and become the other edge.
                this.setRange(y, this.anchorY);
                break;
            }
        }
        return true;
    }

    /**
     * The label is shown only during a drag and only when areaText is taller than one line of
     * text.
     */
    private void updateTextVisibility() {
        int visibility = View.INVISIBLE;
        if (this.areaText.getHeight() > (int) this.textHeight && this.touching) {
            visibility = View.VISIBLE;
        }
        this.areaText.setVisibility(visibility);
    }

    /**
     * Places areaText so that its top lands at top and its bottom at bottom. For example, with
     * height 1000, areaText at 20..280 inside a 300-high areaView, setRange(400, 100) swaps to
     * 100..400, giving a top margin of 80 and a bottom margin of 1000 - 400 - 20 = 580.
     */
    public final void setRange(float top, float bottom) {
        this.rangeTop = top;
        this.rangeBottom = bottom;
        if (top > bottom) {
            final float oldTop = top;
            top = bottom;
            bottom = oldTop;
        }
        if (top < this.getEdgeTop()) {
            top = this.getEdgeTop();
        }
        if (bottom > this.getEdgeBottom()) {
            bottom = this.getEdgeBottom();
        }
        ((RelativeLayout.LayoutParams)this.areaView.getLayoutParams()).setMargins(0, (int)(top - this.areaText.getTop()), 0, (int)(this.getHeight() - bottom - (this.areaView.getHeight() - this.areaText.getBottom())));
        this.areaView.requestLayout();
    }

    /**
     * Uses the same handle bands as onTouchEvent; the grabbed handle gets one drawable and the
     * other handle the second one.
     */
    private void updateHandleImages(final float y) {
        if (y - this.areaView.getTop() <= this.handleSize && y >= this.areaView.getTop()) {
            this.topHandle.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.a9x));
            this.bottomHandle.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.a9y));
            return;
        }
        if (this.areaView.getBottom() - y <= this.handleSize && y <= this.areaView.getBottom()) {
            this.bottomHandle.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.a9x));
            this.topHandle.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.a9y));
        }
    }

    private void resetHandleImages() {
        this.bottomHandle.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.a9y));
        this.topHandle.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.a9y));
    }

    public final int getAreaSize() {
        return this.areaText.getHeight();
    }

    /**
     * Top of areaText in this view's coordinates, measured from edgeTop.
     */
    public final int getAreaPosition() {
        return this.areaView.getTop() + this.areaText.getTop() - this.getEdgeTop();
    }

    public final int getEdgeTop() {
        return this.edgeTop;
    }

    public final void setEdgeTop(final int edgeTop) {
        this.edgeTop = edgeTop;
    }

    public final int getEdgeBottom() {
        return this.edgeBottom;
    }

    public final void setEdgeBottom(final int edgeBottom) {
        this.edgeBottom = edgeBottom;
    }

    /**
     * Reports position and size as they stand after the last layout.
     */
    private void notifyAdjust() {
        if (this.adjustListener != null) {
            this.adjustListener.onAdjust(this.getAreaPosition(), this.getAreaSize());
        }
    }

    public final void setOnAdjustListener(final OnAdjustListener adjustListener) {
        this.adjustListener = adjustListener;
    }

    public interface OnAdjustListener
    {
        void onAdjust(final int position, final int size);
    }
}
