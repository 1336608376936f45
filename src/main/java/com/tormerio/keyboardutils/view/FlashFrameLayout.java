package com.tormerio.keyboardutils.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that sweeps a band of light across its content, left to right, to draw the eye to a
 * button. The sweep lasts duration ms and repeats with the given repeat mode; with auto start it
 * begins when the frame is attached, otherwise on startFlash().
 */
public class FlashFrameLayout extends FrameLayout {
    private static final int BAND_COLOR = 0x66FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int duration = 1000;
    private int repeatMode = ValueAnimator.RESTART;
    private boolean autoStart;
    private ValueAnimator animator;
    private float progress = -1f;

    public FlashFrameLayout(Context context) {
        this(context, null);
    }

    public FlashFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        restartIfRunning();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        restartIfRunning();
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        if (autoStart && isAttachedToWindow()) {
            startFlash();
        }
    }

    public void startFlash() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(repeatMode);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopFlash() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = -1f;
        invalidate();
    }

    private void restartIfRunning() {
        if (animator != null) {
            stopFlash();
            startFlash();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            startFlash();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFlash();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (progress < 0f || width == 0 || height == 0) {
            return;
        }
        // The band is a third of the width and travels from fully left of the frame to fully
        // right of it.
        float band = width / 3f;
        float left = -band + (width + band) * progress;
        paint.setShader(new LinearGradient(left, 0, left + band, 0,
                new int[]{0x00FFFFFF, BAND_COLOR, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(Math.max(0, left), 0, Math.min(width, left + band), height, paint);
    }
}
