/*
 * A RelativeLayout holding a public frame animation and a flag, whose setDescription writes into
 * the bottom_tip_content_desc TextView.
 */
package com.priledor.style.picscollage;

import android.graphics.drawable.AnimationDrawable;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class TipDrawableView extends RelativeLayout {
    public AnimationDrawable fingerAnimation;
    public boolean enabled;

    protected TipDrawableView() {
        super(null);
    }

    /**
     * Resolves the TextView on each call.
     */
    public final void setDescription(String str) {
        ((TextView) findViewById(R.id.bottom_tip_content_desc)).setText(str);
    }
}
