package com.tormerio.feature.applock.disguise;

import android.animation.ValueAnimator;

public final class DisguiseHintView$1 implements ValueAnimator.AnimatorUpdateListener {
    final DisguiseHintView this$0;

    public DisguiseHintView$1(DisguiseHintView this$02) {
        this.this$0 = this$02;
    }

    /**
     * The oval grows from a point to full width and highlightHeight, centred on highlightTop. For
     * example, f=0.5 gives half the width and half the height.
     */
    public final void onAnimationUpdate(ValueAnimator animation) {
        float f = animation.getAnimatedFraction();
        this.this$0.highlightRect.set((this.this$0.viewWidth / 2) - ((((float) this.this$0.viewWidth) * f) / 2.0f), ((float) this.this$0.highlightTop) - ((this.this$0.highlightHeight * f) / 2.0f), (this.this$0.viewWidth / 2) + ((((float) this.this$0.viewWidth) * f) / 2.0f), ((float) this.this$0.highlightTop) + ((f * this.this$0.highlightHeight) / 2.0f));
        this.this$0.invalidate();
    }
}
