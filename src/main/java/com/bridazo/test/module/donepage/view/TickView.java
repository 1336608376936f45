package com.bridazo.test.module.donepage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * The done page's tick: a check mark drawn stroke by stroke as its progress runs from 0 to 1.
 * An animator drives it through ProgressUpdate and tells the listener when the tick starts and
 * ends through AnimationEvents.
 */
public class TickView extends View {
    public interface TickAnimatorListener {
        void onTickAnimationStart();

        void onTickAnimationEnd();
    }

    /** Moves the tick along with the animator's value. */
    public static final class ProgressUpdate implements ValueAnimator.AnimatorUpdateListener {
        private final TickView view;

        public ProgressUpdate(TickView view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            view.progress = (Float) animation.getAnimatedValue();
            view.invalidate();
        }
    }

    /** Tells the tick's listener when the animator starts and ends. */
    public static final class AnimationEvents extends AnimatorListenerAdapter {
        private final TickView view;

        public AnimationEvents(TickView view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (view.listener != null) {
                view.listener.onTickAnimationStart();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (view.listener != null) {
                view.listener.onTickAnimationEnd();
            }
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    float progress;
    TickAnimatorListener listener;

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setTickAnimatorListener(TickAnimatorListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0 || progress <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        Path tick = new Path();
        tick.moveTo(left + size * 0.25f, top + size * 0.5f);
        tick.lineTo(left + size * 0.45f, top + size * 0.7f);
        tick.lineTo(left + size * 0.75f, top + size * 0.3f);
        PathMeasure measure = new PathMeasure(tick, false);
        path.reset();
        measure.getSegment(0, measure.getLength() * Math.min(1f, progress), path, true);
        canvas.drawPath(path, paint);
    }
}
