/*
 * A bare View that carries a label, an icon and a count in public fields, adding no drawing or
 * measuring of its own.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class LabelView extends View {
    public CharSequence label;
    public Drawable icon;
    public int count;

    public LabelView(Context context) {
        super(context);
    }
}
