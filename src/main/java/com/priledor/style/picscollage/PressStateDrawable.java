/*
 * Wraps one drawable as a state-list drawable whose single entry matches every state, so the same
 * drawable is always shown. onStateChange sets a color filter while pressed and clears it
 * otherwise.
 */
package com.priledor.style.picscollage;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public final class PressStateDrawable extends StateListDrawable {
    private int pressedColor = Color.LTGRAY;
    private boolean tintEnabled = false;

    public PressStateDrawable(Drawable enableDrawable) {
        super();
        addState(StateSet.WILD_CARD, enableDrawable);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // The pressed flag may appear anywhere in the state array.
        boolean isStatePressedInSet = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                isStatePressedInSet = true;
            }
        }

        if (isStatePressedInSet) {
            if (tintEnabled) {
                // A zero multiply plus pressedColor as the add turns every pixel's color into
                // pressedColor; the other branch multiplies by light gray, which darkens the
                // drawable.
                setColorFilter(new LightingColorFilter(Color.TRANSPARENT, pressedColor));
            } else {
                setColorFilter(new LightingColorFilter(Color.LTGRAY, Color.TRANSPARENT));
            }
        } else {
            clearColorFilter();
        }

        // Deferring to the superclass keeps its own state handling and return value.
        return super.onStateChange(stateSet);
    }
}
