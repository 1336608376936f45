/*
 * Draws a tinted overlay with an expanding ring of short rays and a widening oval cut through the
 * tint. The nested updater and listener classes are attached to ValueAnimators elsewhere; they
 * write this view's fields and call invalidate, and onDraw renders whatever those fields hold.
 * drawRays paints the rays into an offscreen bitmap that becomes the arc paint's shader, so rays
 * show only inside the arc's stroke band. That band lies between radii arcStart and arcEnd.
 * onSizeChanged must run first, because it creates that bitmap and sets the base radii.
 */
package com.tormerio.feature.applock.disguise;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.EaseInterpolator;

public class DisguiseHintView extends View {
    Paint arcPaint = new Paint();
    /**
     * arcStart and arcEnd are distances from the view center that bound the visible band.
     */
    float arcEnd;
    float arcStart;
    boolean arcShown;
    /**
     * This is an x coordinate from the left edge, so centerOffset - viewWidth / 2 is a radius.
     */
    float centerOffset;
    Paint clearPaint = new Paint();
    float cosAngle;
    private Paint highlightPaint;
    RectF highlightRect;
    boolean highlightShown;
    float highlightTop;
    float highlightHeight;
    Paint ringPaint = new Paint();
    float rayLength;
    private float scaleFactor;
    float sinAngle;
    float smallSpacing;
    float spacing;
    float strokeOffset;
    BitmapShader shader;
    Canvas shaderCanvas;
    int viewWidth;
    private int viewHeight;
    private RectF arcRect = new RectF();

    public interface HintAnimationListener {
        void onCycleEnd();

        void onIntroEnd();
    }

    public DisguiseHintView(Context context) {
        super(context);
        initPaints(context);
    }

    public DisguiseHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public DisguiseHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        this.viewWidth = w;
        this.viewHeight = h;
        this.highlightTop = (float) getResources().getDimensionPixelSize(AppResources3.DimenRes.app_lock_home_disguise_hint_high_light_center_margin_top);
        this.highlightHeight = ((float) h) * getResources().getFraction(AppResources3.FractionRes.app_lock_home_disguise_hint_high_light_height, 1, 1);
        // With scaleFactor 0.4 this is 0.7 × width. For a 1000 px view at density 2 it is 700,
        // which makes arcStart 200 and arcEnd 200 + 24 + 6 + 10 = 240.
        this.centerOffset = (1.0f + this.scaleFactor) * ((float) w) / 2.0f;
        this.arcStart = this.centerOffset - (((float) w) / 2.0f);
        this.arcEnd = this.arcStart + this.spacing + this.strokeOffset + this.smallSpacing;
        // Each resize replaces the bitmap with a new one the size of the view. drawRays draws into
        // it through shaderCanvas.
        Bitmap shaderBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        this.shaderCanvas = new Canvas(shaderBitmap);
        this.shader = new BitmapShader(shaderBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
    }

    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), null, 31);
        canvas.drawColor(-872415232);
        if (this.arcShown) {
            // The stroke is centered on radius r and is arcEnd - arcStart wide, so it covers radii
            // arcStart to arcEnd. For 200 and 240, r is 220 and the width is 40.
            float r = (this.arcEnd + this.arcStart) / 2.0f;
            this.arcRect.set(((float) this.viewWidth) / 2.0f - r, ((float) (this.viewHeight / 2)) - r, (((float) this.viewWidth) / 2.0f) + r, (((float) this.viewHeight) / 2.0f) + r);
            this.arcPaint.setStrokeWidth(this.arcEnd - this.arcStart);
            // Until drawRays sets a shader, the band is drawn in the paint's plain color.
            canvas.drawArc(this.arcRect, 0.0f, 360.0f, true, this.arcPaint);
        }
        if (this.highlightShown) {
            // highlightPaint uses CLEAR, so the oval erases the tint in this layer instead of
            // painting over it.
            canvas.drawOval(this.highlightRect, this.highlightPaint);
        }
        canvas.restoreToCount(layer);
    }

    private void initPaints(Context context) {
        float d = context.getResources().getDisplayMetrics().density;
        this.scaleFactor = 0.4f;
        // Lengths are given in dp and converted to pixels with the display density. spacing +
        // strokeOffset + smallSpacing add up to 20dp, the same as rayLength.
        this.rayLength = 20.0f * d;
        this.spacing = 12.0f * d;
        this.smallSpacing = 5.0f * d;
        this.strokeOffset = 3.0f * d;
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(1.5f * d);
        this.ringPaint.setColor(-2560);
        this.arcPaint.setAntiAlias(true);
        this.arcPaint.setStyle(Paint.Style.STROKE);
        this.arcPaint.setColor(-16777216);
        this.clearPaint.setAntiAlias(true);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Computed once here for the slanted tick drawn beside each ray.
        this.sinAngle = (float) Math.sin(0.2617993877991494d);
        this.cosAngle = (float) Math.cos(0.2617993877991494d);
        this.highlightPaint = new Paint();
        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setColor(-1);
        this.highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.highlightRect = new RectF();
    }

    // Redraws the rays for the given progress into the bitmap behind the arc paint's shader.
    static void drawRays(DisguiseHintView view, float progress) {
        if (view.shaderCanvas != null) {
            // Drawing with the CLEAR paint wipes the whole bitmap, so the previous frame's rays do
            // not remain.
            view.shaderCanvas.drawPaint(view.clearPaint);
            // At progress 0 the ray group starts 20dp inside centerOffset; at 1 it starts at
            // centerOffset, shifted out by rayLength - 2 px. At density 2 in a 1000 px view,
            // progress 0 puts the ray at radii 160 to 184 and the dash at 190 to 200. Progress 1
            // puts them at 238 to 262 and 268 to 278.
            float base = view.centerOffset - (1.0f - progress) * (view.spacing + view.strokeOffset + view.smallSpacing);
            float rayStart = progress * (view.rayLength - 2.0f) + base;
            float rayEnd = view.spacing + rayStart;
            float dashStart = view.strokeOffset + rayEnd;
            float dashEnd = dashStart + view.smallSpacing;
            float centerY = view.getHeight() / 2.0f;
            float outer = view.centerOffset + view.spacing + view.strokeOffset + view.smallSpacing;
            // The tick runs along the fixed angle from radius outer to outer + rayLength and does
            // not depend on progress. In the same example it spans radii 240 to 280.
            float tipX = (outer - view.getWidth() / 2.0f) * view.cosAngle + view.getWidth() / 2.0f;
            float tipY = view.getHeight() / 2.0f - (outer - view.getWidth() / 2.0f) * view.sinAngle;
            float oppTipX = (view.rayLength + outer - view.getWidth() / 2.0f) * view.cosAngle + view.getWidth() / 2.0f;
            float oppTipY = view.getHeight() / 2.0f - (outer + view.rayLength - view.getWidth() / 2.0f) * view.sinAngle;
            // Twelve copies rotated 30 degrees apart about the center cover the full circle. save
            // and restore keep each rotation from adding to the next.
            for (int i = 0; i < 12; i++) {
                view.shaderCanvas.save();
                view.shaderCanvas.rotate(i * 30, view.getWidth() / 2.0f, view.getHeight() / 2.0f);
                view.shaderCanvas.drawLine(rayStart, centerY, rayEnd, centerY, view.ringPaint);
                view.shaderCanvas.drawLine(dashStart, centerY, dashEnd, centerY, view.ringPaint);
                view.shaderCanvas.drawLine(tipX, tipY, oppTipX, oppTipY, view.ringPaint);
                view.shaderCanvas.restore();
            }
            view.arcPaint.setShader(view.shader);
        }
    }

    public static final class HighlightGrowUpdater implements ValueAnimator.AnimatorUpdateListener {
        final DisguiseHintView view;

        public HighlightGrowUpdater(DisguiseHintView view) {
            this.view = view;
        }

        public final void onAnimationUpdate(ValueAnimator animation) {
            float f = animation.getAnimatedFraction();
            // The oval is centered at viewWidth / 2 and highlightTop and grows in both directions
            // with the fraction. At f = 0.5 in a 1000 px view it spans x 250 to 750 and half of
            // highlightHeight.
            this.view.highlightRect.set((this.view.viewWidth / 2) - ((((float) this.view.viewWidth) * f) / 2.0f), ((float) this.view.highlightTop) - ((this.view.highlightHeight * f) / 2.0f), (this.view.viewWidth / 2) + ((((float) this.view.viewWidth) * f) / 2.0f), ((float) this.view.highlightTop) + ((f * this.view.highlightHeight) / 2.0f));
            this.view.invalidate();
        }
    }

    public static final class HighlightShowListener extends AnimatorListenerAdapter {
        final DisguiseHintView.HintAnimationListener actionListener;
        final DisguiseHintView view;

        public HighlightShowListener(DisguiseHintView view, DisguiseHintView.HintAnimationListener hintAnimationListener) {
            this.view = view;
            this.actionListener = hintAnimationListener;
        }

        /**
         * Setting the flag at the start makes onDraw include the oval from the first grow frame.
         */
        public final void onAnimationStart(Animator animation) {
            this.view.highlightShown = true;
        }

        public final void onAnimationEnd(Animator animation) {
            if (this.actionListener != null) {
                this.actionListener.onIntroEnd();
            }
        }
    }

    public static final class RayCycleUpdater implements ValueAnimator.AnimatorUpdateListener {
        private AccelerateInterpolator accelerateInterpolator;
        private DecelerateInterpolator decelerateInterpolator;
        private EaseInterpolator easeInterpolator;
        final DisguiseHintView view;

        public RayCycleUpdater(DisguiseHintView view) {
            this.view = view;
            this.accelerateInterpolator = new AccelerateInterpolator();
            this.decelerateInterpolator = new DecelerateInterpolator();
            this.easeInterpolator = new EaseInterpolator();
        }

        /**
         * Values 0 to 900 are the first ray cycle. From 900 to 1400 the arc is hidden and no ray frame
         * is drawn. Past 1400, f=(v-1400)/900 runs the second cycle.
         */
        public final void onAnimationUpdate(ValueAnimator animation) {
            float v = ((Float) animation.getAnimatedValue()).floatValue();
            float f;
            // For example, v = 450 gives f = 0.5.
            if (v <= 900.0f) {
                f = v / 900.0f;
            } else {
                // Pause between the two ray cycles
                if (v > 900.0f && v <= 1400.0f) {
                    // Only the first 50 units of the pause hide the arc and redraw; later pause
                    // frames do nothing.
                    if (v <= 950.0f) {
                        this.view.arcShown = false;
                        this.view.invalidate();
                    }
                    return;
                }
                // The arc is likewise shown again only in the first 50 units after the pause. For
                // example, v = 1850 gives f = 0.5.
                if (v <= 1450.0f) {
                    this.view.arcShown = true;
                }
                f = (v - 1400.0f) / 900.0f;
            }
            float interpolatedOffset = this.easeInterpolator.getInterpolation(f);
            DisguiseHintView.drawRays(this.view, interpolatedOffset);
            float ringLength = this.view.spacing + this.view.strokeOffset + this.view.smallSpacing + this.view.rayLength;
            // The inner edge stays at its base radius until the eased value reaches 0.75, then
            // moves out by ringLength over the last quarter; × 4 maps 0.75..1 to 0..1. At density
            // 2 in a 1000 px view, ringLength is 80, and at 0.875 the accelerate curve gives 0.25,
            // so arcStart becomes 220.
            this.view.arcStart = interpolatedOffset < 0.75f ? this.view.centerOffset - (((float) this.view.viewWidth) / 2.0f) : (this.view.centerOffset + (this.accelerateInterpolator.getInterpolation((interpolatedOffset - 0.75f) * 4.0f) * ringLength)) - (((float) this.view.viewWidth) / 2.0f);
            // The outer edge eases out from the base radius to base + ringLength. At 0.875 the
            // decelerate curve gives about 0.984, so arcEnd is about 278.75.
            this.view.arcEnd = (this.view.centerOffset + (ringLength * this.decelerateInterpolator.getInterpolation(interpolatedOffset))) - (((float) this.view.viewWidth) / 2.0f);
            this.view.invalidate();
        }
    }

    public static final class RayCycleListener extends AnimatorListenerAdapter {
        final ValueAnimator animator;
        final DisguiseHintView.HintAnimationListener cycleListener;
        final DisguiseHintView view;

        public RayCycleListener(DisguiseHintView view, DisguiseHintView.HintAnimationListener hintAnimationListener, ValueAnimator valueAnimator) {
            this.view = view;
            this.cycleListener = hintAnimationListener;
            this.animator = valueAnimator;
        }

        public final void onAnimationStart(Animator animation) {
            this.view.arcShown = true;
        }

        /**
         * Reports the end of a cycle, hides the arc and starts the animator given to the
         * constructor again. The cycle therefore repeats each time that animator ends.
         */
        public final void onAnimationEnd(Animator animation) {
            if (this.cycleListener != null) {
                this.cycleListener.onCycleEnd();
            }
            this.view.arcShown = false;
            this.animator.start();
        }
    }
}
