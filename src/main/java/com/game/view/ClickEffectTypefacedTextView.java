/*
 * Swaps its text color between two color resources as its pressed state changes, resolving the ids
 * on each change so callers can reassign selectColor and normalColor at any time.
 */
package com.game.view;

import android.content.Context;
import android.util.AttributeSet;

import com.priledor.style.picscollage.AppResources3.ColorRes;

public class ClickEffectTypefacedTextView extends TypefacedTextView {

    // can use default text color
    private final int defaultSelectColor = ColorRes.default_text_select_color;
    private final int defaultNormalColor = ColorRes.default_text_normal_color;
    public int selectColor = defaultSelectColor;
    public int normalColor = defaultNormalColor;

    public ClickEffectTypefacedTextView(Context context) {
        this(context, null);
    }

    public ClickEffectTypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickEffectTypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);

        // Setting the color on release as well as on press restores normalColor after each touch.
        if (pressed) {
            setTextColor(getResources().getColor(selectColor));
        } else {
            setTextColor(getResources().getColor(normalColor));
        }
    }
}
