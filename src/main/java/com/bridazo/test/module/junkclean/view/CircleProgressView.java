package com.bridazo.test.module.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The junk scan's progress ring. The scan screen drives sweepAngle; once the arc reaches the end
 * the view asks for its completion animation (a highlight that runs once around the ring) and
 * tells the listener when that has played.
 */
public class CircleProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    /** Degrees of the progress arc, 0 to 360, set by the scan screen. */
    public float sweepAngle;
    /** Set by the scan screen once the arc is past 350 degrees. */
    public boolean reachedEnd;
    /** Set here when the completion animation should be built and played. */
    public boolean completeAnimationPending;
    /** Set by the scan screen before it cancels the completion set, so no completion is told. */
    public boolean completeAnimationCanceled;
    public AnimatorSet completeAnimatorSet;
    /** Where the completion highlight starts, as a fraction of a turn. */
    public float highlightStart;
    /** Length of the completion highlight, as a fraction of a turn. */
    public float highlightSweep;
    Listener listener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0x33FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = arcPaint.getStrokeWidth();
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        canvas.drawArc(arcRect, -90, sweepAngle, false, arcPaint);
        if (highlightSweep > 0) {
            canvas.drawArc(arcRect, highlightStart * 360 - 90, highlightSweep * 360, false, arcPaint);
        }
        // The end of the arc has been drawn: ask once for the completion animation.
        if (reachedEnd && completeAnimatorSet == null) {
            completeAnimationPending = true;
        }
    }

    /** Told when the completion animation has played to its end. */
    public interface Listener {
        void onComplete();
    }

    /**
     * Moves the completion highlight once around the ring.
     */
    public static final class HighlightStartUpdater implements ValueAnimator.AnimatorUpdateListener {
        final CircleProgressView view;

        public HighlightStartUpdater(CircleProgressView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            view.highlightStart = (float) animation.getAnimatedValue();
            view.invalidate();
        }
    }

    /**
     * Grows the completion highlight.
     */
    public static final class HighlightGrowUpdater implements ValueAnimator.AnimatorUpdateListener {
        final CircleProgressView view;

        public HighlightGrowUpdater(CircleProgressView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            view.highlightSweep = (float) animation.getAnimatedValue();
            view.invalidate();
        }
    }

    /**
     * Shrinks the completion highlight back to nothing.
     */
    public static final class HighlightShrinkUpdater implements ValueAnimator.AnimatorUpdateListener {
        final CircleProgressView view;

        public HighlightShrinkUpdater(CircleProgressView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            view.highlightSweep = (float) animation.getAnimatedValue();
            view.invalidate();
        }
    }

    /**
     * Tells the listener that the completion animation has played, unless the screen cancelled it.
     */
    public static final class CompleteAnimationEndListener extends AnimatorListenerAdapter {
        final CircleProgressView view;

        public CompleteAnimationEndListener(CircleProgressView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            if (!view.completeAnimationCanceled && view.listener != null) {
                view.listener.onComplete();
            }
        }
    }
}
