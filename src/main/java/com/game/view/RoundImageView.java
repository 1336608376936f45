/*
 * Sets the round shape after the ShapeImageView constructor runs, and every constructor path
 * reaches that step.
 */
package com.game.view;

import android.content.Context;
import android.util.AttributeSet;

import com.priledor.style.picscollage.ShapeImageView;

/**
 * A ShapeImageView that always uses rounded corners.
 */
public class RoundImageView extends ShapeImageView {
    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shape = Shape.ROUND;
    }
}
