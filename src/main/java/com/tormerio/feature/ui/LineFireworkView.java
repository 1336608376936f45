package com.tormerio.feature.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Short lines bursting out from the centre, played once on playFirework. */
public class LineFireworkView extends View {
    private static final int LINE_COUNT = 8;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = -1f;

    public LineFireworkView(Context context) {
        this(context, null);
    }

    public LineFireworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    /** Starts the burst after delay milliseconds. */
    public void playFirework(long delay) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setStartDelay(delay);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 0f || progress >= 1f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float start = radius * progress;
        float end = radius * Math.min(1f, progress + 0.3f);
        paint.setAlpha((int) (255 * (1f - progress)));
        for (int i = 0; i < LINE_COUNT; i++) {
            double angle = 2 * Math.PI * i / LINE_COUNT;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + start * cos, cy + start * sin, cx + end * cos, cy + end * sin, paint);
        }
    }
}
