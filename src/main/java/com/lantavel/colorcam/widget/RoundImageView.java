/*
 * An image view whose parent draws it as a round shape, because the full constructor sets shape to
 * ROUND after the parent constructor runs, and the shorter constructors chain into it with null
 * attributes and style 0.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.priledor.style.picscollage.ShapeImageView;

public class RoundImageView extends ShapeImageView {

    public RoundImageView(Context context) {
        this(context, null, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        shape = Shape.ROUND;
    }
}
