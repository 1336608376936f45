package com.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The slot machine's start area: it takes the touches for the start button it holds, and dims
 * while pressed.
 */
public class SlotMachineStartButton extends FrameLayout {

    public SlotMachineStartButton(Context context) {
        this(context, null);
    }

    public SlotMachineStartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.6f : 1.0f);
    }
}
