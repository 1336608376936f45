/*
 * Gives a typefaced text view a ripple background built from a styled colour and a styled ripple
 * size.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.priledor.style.picscollage.ButtonDrawables;
import com.priledor.style.picscollage.StyleResources;

public class MaterialDesignTextView extends TypefacedTextView{

    public MaterialDesignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the styled background is skipped and the view keeps its inherited
        // look.
        if (isInEditMode()) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleResources.Styleables.MaterialDesignTextView);
        int backgroundColor = typedArray.getColor(0, Color.BLUE);
        // The default ripple size is 2dp converted with the display density, for example 4px at
        // density 2.
        float rippleSize = typedArray.getDimension(1, density * 2);
        typedArray.recycle();
        setBackground(ButtonDrawables.createColoredRippleDrawable(backgroundColor, rippleSize));
    }
}
