/*
 * Draws three flash images as screen-blended layers whose brightness comes from alpha1, alpha2 and
 * alpha3. The images are rendered at the view's size on the first layout, and onDraw paints only
 * the layers with nonzero alpha. startFlash runs its own repeating animator that cycles the layers
 * out of phase, while the nested listener classes let animators stored in animator1 and animator2
 * drive one layer, all three together, or pass the next layer to a SpinListener. stopFlash cancels
 * all three animators and blanks the layers, and it also runs on detach.
 */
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
import com.priledor.style.picscollage.SpinListener;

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
    /**
     * True until the animator first repeats; during the first cycle layers 2 and 3 stay dark until
     * their waves can start from zero.
     */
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

        // Runs once, so the bitmaps keep the size of the first layout even if the view is later
        // resized.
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
            // SCREEN blending only lightens the pixels underneath.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
            initialized = true;
        }
    }

    public final void startFlash() {
        // Cancels any running flash first so only one animator writes the alphas.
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
                // In the first cycle layer 1 rises to 255 at 0.5 and falls back, layer 2 starts
                // only after 0.25 (127 at 0.5, 255 at 0.75, 127 at 1.0) and layer 3 only after
                // 0.75 (153 at 0.8, 255 at 1.0), so the layers light up one after another.
                if (firstCycle) {
                    if (percent > 0.5f) {
                        alpha1 = (int) (255 * (1 - percent) * 2);
                    } else {
                        alpha1 = (int) (255 * percent * 2);
                    }

                    if (percent > 0.25f) {
                        if (percent > 0.25f && percent < 0.75f) {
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
                    // Later cycles run three triangle waves a quarter cycle apart, continuing from
                    // the previous cycle's last frame: at fraction 0 layer 1 is 0, layer 2 is 127
                    // and layer 3 is 255, matching where the prior cycle ended.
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
                alpha1 = 0;
                alpha2 = 0;
                alpha3 = 0;
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Switches to the steady pattern for every cycle after the first.
                firstCycle = false;
            }
        });
        // 13 repeats give 14 cycles of 320 ms, about 4.5 seconds in all.
        animator.setRepeatCount(13);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(320);
        animator.start();
    }

    public final void stopFlash() {
        // animator1 and animator2 are assigned from outside; listeners are removed after cancel so
        // stopped animators no longer call back into this view.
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
        // super.onDraw is not called, so only the flash layers are painted; zero alphas also keep
        // this from using paint and the bitmaps before the first layout creates them.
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

    /**
     * Fades one layer in over the first seventh of the animation, holds it at 255, then fades it
     * out over the last seventh; e.g. fraction 0.07 gives 255*7*0.07 = 124. Channels 0, 1 and 2
     * map to alpha1, alpha2 and alpha3; any other value changes no layer but still redraws.
     */
    public static final class ChannelFlashUpdater implements ValueAnimator.AnimatorUpdateListener {
        final FlashLightImageView view;
        final int channel;

        public ChannelFlashUpdater(FlashLightImageView view, int channel) {
            this.view = view;
            this.channel = channel;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            int alpha = 0;
            float percent = animation.getAnimatedFraction();
            if (percent >= 0 && percent < 0.1428f) {
                alpha = (int) (255 * 7 * percent);
            } else if (percent > 0.8571f) {
                alpha = (int) (255 * 7 * (1 - percent));
            } else {
                alpha = 255;
            }
            switch (channel) {
                case 0:
                    view.alpha1 = alpha;
                    break;
                case 1:
                    view.alpha2 = alpha;
                    break;
                case 2:
                    view.alpha3 = alpha;
                    break;
            }
            view.invalidate();
        }
    }

    public static final class ChannelFlashEndListener extends AnimatorListenerAdapter {
        final FlashLightImageView view;
        final SpinListener spinListener;
        final boolean isLeft;
        final int number;

        public ChannelFlashEndListener(FlashLightImageView view, SpinListener spinListener, boolean isLeft, int number) {
            this.view = view;
            this.spinListener = spinListener;
            this.isLeft = isLeft;
            this.number = number;

        }

        /**
         * Blanks all layers without redrawing, then passes the SpinListener the next channel in
         * rotation, e.g. 2 wraps to 0.
         */
        @Override
        public final void onAnimationEnd(Animator animation) {
            this.view.alpha1 = 0;
            this.view.alpha2 = 0;
            this.view.alpha3 = 0;
            this.spinListener.onSpinUpdate(this.isLeft, (this.number + 1) % 3);
        }
    }

    /**
     * Drives all three layers with one triangle wave peaking at 255 at fraction 0.5.
     */
    public static final class AllFlashUpdater implements ValueAnimator.AnimatorUpdateListener {
        final FlashLightImageView view;

        public AllFlashUpdater(FlashLightImageView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            float percent = animation.getAnimatedFraction();
            int alpha;
            if (percent > 0.5f) {
                alpha = (int) (255 * (1 - percent) * 2);
            } else {
                alpha = (int) (255 * percent * 2);
            }
            view.alpha1 = alpha;
            view.alpha2 = alpha;
            view.alpha3 = alpha;
            view.invalidate();
        }
    }

    public static final class AllFlashEndListener extends AnimatorListenerAdapter {
        final FlashLightImageView view;

        public AllFlashEndListener(FlashLightImageView view) {
            this.view = view;
        }

        /**
         * Resets the alphas without calling invalidate, so the blank state shows on the next
         * redraw.
         */
        @Override
        public final void onAnimationEnd(Animator animation) {
            view.alpha1 = 0;
            view.alpha2 = 0;
            view.alpha3 = 0;
        }
    }
}
