package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A junk kind's icon on the scan screen: it pulses (fades and grows a little) while the scan runs
 * and takes the colour of the size found so far.
 */
public class FlashScaleIconView extends AppCompatImageView {
    private ValueAnimator flashAnimator;

    public FlashScaleIconView(Context context) {
        super(context);
    }

    public FlashScaleIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashScaleIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startFlash() {
        stopFlash();
        flashAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        flashAnimator.setDuration(600);
        flashAnimator.setRepeatCount(ValueAnimator.INFINITE);
        flashAnimator.setRepeatMode(ValueAnimator.REVERSE);
        flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setAlpha(1.0f - 0.5f * value);
                setScaleX(1.0f + 0.1f * value);
                setScaleY(1.0f + 0.1f * value);
            }
        });
        flashAnimator.start();
    }

    public void stopFlash() {
        if (flashAnimator != null) {
            flashAnimator.cancel();
            flashAnimator = null;
        }
        setAlpha(1.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
    }

    public void setIconColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
