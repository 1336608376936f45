package com.tormerio.feature.applock.disguise;

import android.animation.ValueAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.priledor.style.picscollage.EaseInterpolator;

public final class DisguiseHintView$3 implements ValueAnimator.AnimatorUpdateListener {
    private AccelerateInterpolator accelerateInterpolator;
    private DecelerateInterpolator decelerateInterpolator;
    private EaseInterpolator easeInterpolator;
    final DisguiseHintView this$0;

    public DisguiseHintView$3(DisguiseHintView this$02) {
        this.this$0 = this$02;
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
        if (v <= 900.0f) {
            f = v / 900.0f;
        } else {
            // Pause between the two ray cycles
            if (v > 900.0f && v <= 1400.0f) {
                // The arc is hidden only by a frame landing between 900 and 950, and shown again
                // only by one between 1400 and 1450.
                if (v <= 950.0f) {
                    this.this$0.arcShown = false;
                    this.this$0.invalidate();
                }
                return;
            }
            if (v <= 1450.0f) {
                this.this$0.arcShown = true;
            }
            f = (v - 1400.0f) / 900.0f;
        }
        float interpolatedOffset = this.easeInterpolator.getInterpolation(f);
        DisguiseHintView.drawRays(this.this$0, interpolatedOffset);
        float ringLength = this.this$0.spacing + this.this$0.strokeOffset + this.this$0.smallSpacing + this.this$0.rayLength;
        // The inner edge stays put until progress 0.75, then accelerates outward over the last
        // quarter. (p-0.75)*4 maps 0.75 to 1 onto 0 to 1, so p=0.875 gives 0.5.
        this.this$0.arcStart = interpolatedOffset < 0.75f ? this.this$0.centerOffset - (((float) this.this$0.viewWidth) / 2.0f) : (this.this$0.centerOffset + (this.accelerateInterpolator.getInterpolation((interpolatedOffset - 0.75f) * 4.0f) * ringLength)) - (((float) this.this$0.viewWidth) / 2.0f);
        // The outer edge moves out by up to ringLength with deceleration, leading the inner edge.
        this.this$0.arcEnd = (this.this$0.centerOffset + (ringLength * this.decelerateInterpolator.getInterpolation(interpolatedOffset))) - (((float) this.this$0.viewWidth) / 2.0f);
        this.this$0.invalidate();
    }
}
