/*
 * Button that paints its own label and, while an externally assigned rippleAnimator runs, a filled
 * circle spreading from the centre, clipped to a rounded outline. onSizeChanged builds the clip
 * path and maxRadius. RippleRadiusUpdater rewrites rippleRadius on each frame and invalidates.
 * onDraw reads those shared fields to paint the circle beneath the text.
 */
package com.tormerio.feature.notificationorganizer.item;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.DensityUtil;

public class WaterRippleAnimatedButton extends AppCompatButton {
    private static final float cornerRadius = DensityUtil.dpToPx(4);
    /**
     * Eight values because addRoundRect takes an x and a y radius for each of the four corners.
     */
    private static final float[] cornerRadii = new float[]{
        cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius
    };

    float maxRadius;
    float rippleRadius;

    private RectF bounds;
    private boolean clipEnabled;
    private Path clipPath;

    private Paint textPaint;
    private Paint.FontMetrics fontMetrics;

    public AnimatorSet rippleAnimator;
    public int repeatCount = ValueAnimator.INFINITE;

    public WaterRippleAnimatedButton(Context context) {
        super(context);
        init();
    }

    public WaterRippleAnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaterRippleAnimatedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clipPath = new Path();

        rippleRadius = 0;

        // One paint serves both the ripple fill and the label, so onDraw sets its colour before
        // each use.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DensityUtil.getDefaultTextSize());
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            textPaint.setTypeface(Typeface.SANS_SERIF);
        }
        // Captured once for this typeface and size, and used by onDraw to centre the baseline.
        fontMetrics = textPaint.getFontMetrics();

        bounds = new RectF(0, 0, 0, 0);

        // Clipping to the rounded path is only used from API 21 on
        clipEnabled = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public final void cancelRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero-sized layouts are ignored, which keeps the previous path and radius.
        if (w > 0 && h > 0) {
            bounds.set(0, 0, w, h);
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
            // Each half uses integer division, so a 200 by 48 px button gives 100 + 24 = 124.
            maxRadius = w/2 + h/2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The ripple is painted only while rippleAnimator is running; otherwise only the label is
        // drawn.
        if (rippleAnimator != null && rippleAnimator.isRunning()) {
            if(clipEnabled) {
                canvas.clipPath(clipPath);
            }

            textPaint.setColor(getResources().getColor(AppResources3.ColorRes.notification_organizer_guide_button_background_animate));
            canvas.drawCircle(getWidth()/2, getHeight()/2, rippleRadius, textPaint);
        }

        textPaint.setColor(getCurrentTextColor());
        // This baseline centres the text vertically. Top is negative and bottom positive, so with
        // height 48, top -20 and bottom 5 it is 24 + 10 - 2.5 = 31.5, truncated to 31.
        int textY = (int)((getHeight() / 2) - (fontMetrics.top / 2) - (fontMetrics.bottom / 2));

        // The label is drawn here rather than by the superclass. An empty label falls back to the
        // protect_now string resource.
        if (TextUtils.isEmpty(getText().toString())) {
            canvas.drawText(DensityUtil.getString(AppResources3.StringRes.protect_now), getWidth()/2, textY, textPaint);
        } else {
            canvas.drawText(getText().toString(), getWidth()/2, textY, textPaint);
        }
    }

    public static final class RippleRadiusUpdater
        implements ValueAnimator.AnimatorUpdateListener
    {
      final WaterRippleAnimatedButton button;

      public RippleRadiusUpdater(WaterRippleAnimatedButton button)
      {
        this.button = button;
      }

      @Override
      public final void onAnimationUpdate(ValueAnimator animation)
      {
        // Grow the ripple during the first 40% of the animation
        if (animation.getAnimatedFraction() < 0.4F)
        {
          // The radius reaches maxRadius when the fraction reaches 0.4; at 0.2 it is 0.5 ×
          // maxRadius. Between 0.4 and 0.9 neither branch runs, so the last value is held.
          this.button.rippleRadius = (this.button.maxRadius * animation.getAnimatedFraction() * 2.5F);
        }
        if ((this.button.rippleRadius > 0.0F) && (animation.getAnimatedFraction() >= 0.9F))
        {
          // From 0.9 on the ripple is cleared, and invalidate repaints with the current radius on
          // every frame.
          this.button.rippleRadius = 0.0F;
        }
        this.button.invalidate();
      }
    }
}
