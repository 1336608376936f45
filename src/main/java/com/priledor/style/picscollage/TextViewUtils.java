package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.widget.TextView;

/**
 * Icons of text buttons drawn in the text's own colour, so an icon and its label always match.
 */
public final class TextViewUtils {
    private TextViewUtils() {
    }

    /** Puts the drawable before the text, tinted with the text's current colour. */
    public static void setupTextViewDrawableColor(Context context, TextView textView, int drawableRes) {
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, textView.getCurrentTextColor());
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
