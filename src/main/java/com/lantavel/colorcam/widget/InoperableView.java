package com.lantavel.colorcam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty placeholder that stands where a control is not offered on this device; it takes no
 * input.
 */
public class InoperableView extends View {

    public InoperableView(Context context) {
        this(context, null);
    }

    public InoperableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(false);
        setClickable(false);
    }
}
