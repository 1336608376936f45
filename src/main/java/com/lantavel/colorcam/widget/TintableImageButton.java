/*
 * Image button that keeps a ColorStateList and, whenever its drawable state changes, reapplies
 * that list's color for the current state as a color filter. setColorFilter(ColorStateList) must
 * be called first, because until then no list tint is applied.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.priledor.style.picscollage.R;

public class TintableImageButton extends AppCompatImageButton {
    private ColorStateList tintList;

    public TintableImageButton(Context context) {
        super(context);
    }

    public TintableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // Nothing happens unless a stateful list was set; a disabled button gets a fixed resource
        // color instead of the list's color.
        if (tintList != null && tintList.isStateful()) {
            if (isEnabled()) {
                final int color = tintList.getColorForState(getDrawableState(), 0);
                setColorFilter(color);
            } else {
                setColorFilter(getContext().getResources().getColor(R.color.eh));
            }
        }
    }

    public void setColorFilter(ColorStateList tint) {
        tintList = tint;
        super.setColorFilter(tint.getColorForState(getDrawableState(), 0));
    }
}
