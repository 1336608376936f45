package com.bravoria.lucky.lucky.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/** The GO button that drops the claw; it dims while disabled or when no chance is left. */
public class GoButton extends AppCompatImageView {
    private boolean hasChanceLeft = true;

    public GoButton(Context context) {
        this(context, null);
    }

    public GoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasChanceLeft(boolean hasChanceLeft) {
        this.hasChanceLeft = hasChanceLeft;
        updateLook();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateLook();
    }

    private void updateLook() {
        setAlpha(isEnabled() && hasChanceLeft ? 1f : 0.5f);
    }
}
