package com.lantavel.colorcam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider from min to max (0 to 100 unless set). A minimum below zero, such as -100,
 * puts the resting point in the middle of the track. Listeners get the whole progress and the
 * same value as a float.
 */
public class CustomSeekBar extends View {

    public interface OnProgressChangedListener {
        default void onStartTrackingTouch(int progress, float value) {
        }

        void onProgressChanged(int progress, float value);

        default void onStopTrackingTouch(int progress, float value) {
        }
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnProgressChangedListener listener;
    private int min = 0;
    private int max = 100;
    private float progress = 0f;
    private float thumbRadius;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        trackPaint.setColor(0x66ffffff);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(0xffffffff);
        progressPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(0xffffffff);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgressValue(progress, min);
    }

    /** Sets the progress together with the minimum of the range. */
    public void setProgress(int progress, int min) {
        setProgressValue(progress, min);
    }

    public void setProgressValue(float progress, float min) {
        this.min = (int) min;
        this.progress = Math.max(this.min, Math.min(max, progress));
        invalidate();
    }

    /** Back to the resting point: 0, or the minimum when the range starts above 0. */
    public void resetProgress() {
        progress = Math.max(min, 0);
        invalidate();
    }

    private float valueAt(float x) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        if (right <= left) {
            return progress;
        }
        float ratio = Math.max(0f, Math.min(1f, (x - left) / (right - left)));
        return Math.round(min + ratio * (max - min));
    }

    private float xOf(float value) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        return left + (value - min) / (max - min) * (right - left);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                if (listener != null) {
                    listener.onStartTrackingTouch((int) progress, progress);
                }
                updateFromTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateFromTouch(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch((int) progress, progress);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void updateFromTouch(float x) {
        float value = valueAt(x);
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged((int) progress, progress);
            }
        }
    }

    /** As wide as its parent allows; as high as the thumb and the padding, when left to wrap. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        canvas.drawLine(left, cy, right, cy, trackPaint);
        float start = xOf(Math.max(min, 0));
        float thumb = xOf(progress);
        canvas.drawLine(Math.min(start, thumb), cy, Math.max(start, thumb), cy, progressPaint);
        canvas.drawCircle(thumb, cy, thumbRadius, thumbPaint);
    }
}
