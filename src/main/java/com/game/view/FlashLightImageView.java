package com.game.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.priledor.style.picscollage.AppResources3.DrawableIds;
import com.priledor.style.picscollage.ResourceUtils;

/**
 * Screen-blends three flash bitmaps, each at its own alpha. Drawing relies on all alphas being 0
 * until onLayout has created the paint and bitmaps.
 */
public class FlashLightImageView extends AppCompatImageView {
    public ValueAnimator animator1;
    public ValueAnimator animator2;
    private ValueAnimator animator;

    public FlashLightImageView(Context context) {
        super(context);
    }

    public FlashLightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashLightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Paint paint;
    private boolean firstCycle = true;

    private boolean paused = false;

    public boolean initialized;
    public int alpha1;
    public int alpha2;
    public int alpha3;

    public Bitmap flashBitmap1;
    public Bitmap flashBitmap2;
    public Bitmap flashBitmap3;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The bitmaps are rendered once at the first laid-out size. Later size changes do not
        // re-render them.
        if (!initialized) {
            flashBitmap1 = ResourceUtils.renderDrawable(getContext()
                    , DrawableIds.gamelib_flash_1
                    , getWidth()
                    , getHeight());
            flashBitmap2 = ResourceUtils.renderDrawable(getContext()
                    , DrawableIds.gamelib_flash_2
                    , getWidth()
                    , getHeight());
            flashBitmap3 = ResourceUtils.renderDrawable(getContext()
                    , DrawableIds.gamelib_flash_3
                    , getWidth()
                    , getHeight());
            alpha1 = 0;
            alpha2 = 0;
            alpha3 = 0;
            paint = new Paint();
            // SCREEN blending only brightens, so a flash lightens what is beneath it and never
            // darkens it.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            initialized = true;
        }
    }

    /**
     * Cancels any running flash before starting, so only one flash animation writes the alphas at
     * a time.
     */
    public final void startFlash() {
        stopFlash();
        firstCycle = true;
        alpha1 = 0;
        alpha2 = 0;
        alpha3 = 0;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.removeAllUpdateListeners();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = animation.getAnimatedFraction();
                // After the first repeat, firstCycle is false and the second branch below is used.
                if (firstCycle) {
                    if (percent > 0.5f) {
                        // A triangle wave that peaks at 255 halfway through. At percent 0.25,
                        // alpha1 is (int)(255 × 0.5) = 127.
                        alpha1 = (int) (255 * (1 - percent) * 2);
                    } else {
                        alpha1 = (int) (255 * percent * 2);
                    }

                    if (percent > 0.25f) {
                        if (percent > 0.25f && percent < 0.75f) {
                            // The same wave shifted by a quarter cycle: 0 at 0.25, 255 at 0.75,
                            // 127 at both 0 and 1, so it is continuous across repeats.
                            alpha2 = (int) (255 * (percent - 0.25f) * 2);
                        } else if (percent >= 0.75f) {
                            alpha2 = (int) (255 * (1.25f - percent) * 2);
                        } else {
                            alpha2 = (int) (255 * (0.25f - percent) * 2);
                        }
                    }

                    if (percent > 0.75f) {
                        if (percent > 0.5f) {
                            alpha3 = (int) (255 * (percent - 0.5f) * 2);
                        } else {
                            alpha3 = (int) (255 * (0.5f - percent) * 2);
                        }
                    }
                } else {
                    if (percent > 0.5f) {
                        alpha1 = (int) (255 * (1 - percent) * 2);
                    } else {
                        alpha1 = (int) (255 * percent * 2);
                    }
                    if (percent > 0.25f && percent < 0.75f) {
                        alpha2 = (int) (255 * (percent - 0.25f) * 2);
                    } else if (percent >= 0.75f) {
                        alpha2 = (int) (255 * (1.25f - percent) * 2);
                    } else {
                        alpha2 = (int) (255 * (0.25f - percent) * 2);
                    }
                    if (percent > 0.5f) {
                        // Peaks at 255 at the cycle boundary and reaches 0 at the midpoint,
                        // opposite to alpha1.
                        alpha3 = (int) (255 * (percent - 0.5f) * 2);
                    } else {
                        alpha3 = (int) (255 * (0.5f - percent) * 2);
                    }
                }

                invalidate();
            }
        });
        animator.removeAllListeners();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears all flashes when the animation ends, so nothing stays drawn.
                alpha1 = 0;
                alpha2 = 0;
                alpha3 = 0;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                firstCycle = false;
            }
        });
        // 13 repeats give 14 passes × 320 ms = 4480 ms in total.
        animator.setRepeatCount(13);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(320);
        animator.start();
    }

    /**
     * Cancels all three animators and clears their listeners, so a stopped animation cannot write
     * alphas afterward.
     */
    public final void stopFlash() {
        if (animator1 != null) {
            animator1.cancel();
            animator1.removeAllUpdateListeners();
            animator1.removeAllListeners();
        }

        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
        }

        if (animator2 != null) {
            animator2.cancel();
            animator2.removeAllUpdateListeners();
            animator2.removeAllListeners();
        }

        alpha1 = 0;
        alpha2 = 0;
        alpha3 = 0;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (alpha1 != 0) {
            paint.setAlpha(alpha1);
            canvas.drawBitmap(flashBitmap1, 0, 0, paint);
        }
        if (alpha2 != 0) {
            paint.setAlpha(alpha2);
            canvas.drawBitmap(flashBitmap2, 0, 0, paint);
        }
        if (alpha3 != 0) {
            paint.setAlpha(alpha3);
            canvas.drawBitmap(flashBitmap3, 0, 0, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFlash();
    }
}
