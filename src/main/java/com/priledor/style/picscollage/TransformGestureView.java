package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A view that turns touches into gestures for its subclass: a one-finger drag pans (onTranslate),
 * a pinch scales (onPostScale, keeping the total scale between the minimum and maximum), and the
 * tap, fling and up events arrive as overridable callbacks.
 */
public class TransformGestureView extends View implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleDetector;
    protected int doubleTapSlop;
    protected boolean zoomEnabled;
    /** True until the content has been fitted to the view for the first time. */
    protected boolean initialFitPending = true;
    private float minScale = 1.0f;
    private float maxScale = 1.0f;
    private float currentScale = 1.0f;

    public TransformGestureView(Context context) {
        this(context, null);
    }

    public TransformGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformGestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setOnDoubleTapListener(this);
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public void setMinScale(float scale) {
        minScale = scale;
    }

    public void setMaxScale(float scale) {
        maxScale = scale;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    /** The content moved by (distanceX, distanceY) pixels. */
    public void onTranslate(float distanceX, float distanceY) {
    }

    /** The content scaled by scaleFactor about (focusX, focusY). */
    public void onPostScale(float scaleFactor, float focusX, float focusY) {
    }

    /** The last finger went up. */
    public boolean onUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (zoomEnabled) {
            handled = scaleDetector.onTouchEvent(event);
        }
        if (!scaleDetector.isInProgress()) {
            handled |= gestureDetector.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            handled |= onUp(event);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector gives the last position minus the new one, so the move is the negation.
        onTranslate(-distanceX, -distanceY);
        invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float target = Math.max(minScale, Math.min(maxScale, currentScale * detector.getScaleFactor()));
        float factor = target / currentScale;
        if (factor != 1.0f) {
            currentScale = target;
            onPostScale(factor, detector.getFocusX(), detector.getFocusY());
            invalidate();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return zoomEnabled;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
