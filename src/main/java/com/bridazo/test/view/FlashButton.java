/*
 * A button that sweeps a band of light across itself in a loop. The flash bitmap is drawn at
 * flashOffsetX in an offscreen layer. It is then composited with an ALPHA_8 mask the size of the
 * button, using SRC_IN, so the flash keeps its shape but takes the mask paint's white and stays
 * inside the bounds. startFlash runs a linear 1450 ms animator; only the first 9/29 of each cycle
 * (450 ms) moves the flash, and the remaining 1000 ms is a pause. onSizeChanged builds the mask
 * and scales the flash, and nothing is drawn until it has run with a usable size. Detaching
 * cancels the animator, and attaching restarts it if it was running.
 */
package com.bridazo.test.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.priledor.style.picscollage.DensityUtil;
import com.priledor.style.picscollage.R;

public class FlashButton extends AppCompatButton {
    private Bitmap flashBitmap;
    private Bitmap maskBitmap;
    private Paint paint;
    private PorterDuffXfermode xfermode;

    private float travelDistance;
    private float flashOffsetX;
    /**
     * -1 equals ValueAnimator.INFINITE, so by default the flash repeats until stopped; set it
     * before startFlash for it to take effect.
     */
    private int repeatCount = -1;
    private boolean pressed;
    private ValueAnimator flashAnimator;
    private boolean resumeOnAttach;

    /**
     * Setting this to false hides the flash in onDraw and cancels the animator at its next repeat.
     */
    public boolean running;

    public FlashButton(Context context) {
        super(context);
        initResources(context);
    }

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public FlashButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    private void initResources(Context context) {
        flashBitmap = DensityUtil.toBitmap(context.getResources().getDrawable(R.drawable.button_flash));

        // The flash starts fully off the left edge.
        flashOffsetX = -flashBitmap.getWidth();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public final void startFlash() {
        // Guards against stacking a second animator on top of a running one.
        if (running) {
            return;
        }

        running = true;

        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        flashAnimator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // 0.31034482 is 9/29 and 3.2222223 is 29/9, so progress reaches 1 exactly at the
                // cutoff. For a 90-pixel flash on a 300-pixel button, travelDistance is 480 and
                // the offset moves from -90 to 390, so the flash passes from fully off the left
                // edge to fully off the right edge.
                if (animation.getAnimatedFraction() < 0.31034482f) {
                    flashOffsetX = -flashBitmap.getWidth() + travelDistance * animation.getAnimatedFraction() * 3.2222223f;
                    invalidate();
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // The identity check keeps a stale animator's end from clearing the state of a
                // newer one.
                if (flashAnimator == animation) {
                    flashAnimator = null;
                    running = false;
                }
            }

            @Override
            public final void onAnimationRepeat(final Animator animation) {
                if (!running) {
                    // The cancel is posted, so it runs after this repeat callback returns.
                    new Handler().post(
                            new Runnable() {
                                @Override
                                public final void run() {
                                    animation.cancel();
                                }
                            });
                    return;
                }
                // The press state is sampled only at each repeat. While pressed, CLEAR wipes the
                // layer and hides the flash for the whole next cycle.
                xfermode = new PorterDuffXfermode(pressed ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC_IN);
            }
        });

        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1450).setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            startFlash();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (flashAnimator != null) {
            // Captured before cancel, because cancel fires onAnimationEnd, which sets running to
            // false.
            resumeOnAttach = running;
            flashAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes and sizes larger than the screen are ignored; the mask then stays null and
        // onDraw draws no flash.
        if (w <= 0 || h <= 0
                || w > DensityUtil.getScreenWidth(getContext())
                || h > DensityUtil.getScreenHeight(getContext())) {
            return;
        }

        // The flash is scaled to the view height: a 40-pixel-tall, 30-pixel-wide flash on a
        // 120-pixel view gets factor 3 and becomes 90 by 120. Factors above 5 are skipped.
        float scaleFactor = h * 1.0f / flashBitmap.getHeight();
        if (scaleFactor > 5.0f) {
            return;
        }

        int newWidth = (int) (flashBitmap.getWidth() * scaleFactor);
        // The bitmap is replaced, so each later size change scales the already resized bitmap.
        flashBitmap = DensityUtil.resizeBitmap(flashBitmap, newWidth, h);

        travelDistance = w + flashBitmap.getWidth() * 2;

        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
        Canvas maskCanvas = new Canvas(maskBitmap);
        // Only the mask's alpha matters; it is fully opaque over the whole view.
        maskCanvas.drawRect(new RectF(0, 0, w, h), paint);
    }


    /**
     * Only records the press for the next repeat; touch handling is left to the button.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                break;
            default:
                break;

        }
        return super.onTouchEvent(ev);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maskBitmap == null || !running) {
            return;
        }

        // The separate layer makes SRC_IN composite against the flash alone, not the button drawn
        // by super.onDraw.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(flashBitmap, flashOffsetX, 0, paint);

        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        // Reset so the flash bitmap draws with normal blending on the next frame.
        paint.setXfermode(null);
        canvas.restoreToCount(sc);
    }
}
