/*
 * A RelativeLayout subclass that adds no behaviour of its own; each constructor forwards its
 * arguments unchanged to the matching RelativeLayout constructor.
 */
package com.welrovan.chargingscreen.tipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context) {
        super(context);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
