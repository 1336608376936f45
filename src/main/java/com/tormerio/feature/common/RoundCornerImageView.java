package com.tormerio.feature.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;

/**
 * An image view that can clip its picture to an oval (the game icons of the assistive key menu).
 */
public class RoundCornerImageView extends AppCompatImageView {
    private boolean oval;
    private final Path clipPath = new Path();

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (oval) {
            clipPath.reset();
            clipPath.addOval(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
