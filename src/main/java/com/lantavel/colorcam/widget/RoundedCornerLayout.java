/*
 * Clips all of its children to a rounded rectangle that fills the whole canvas, with the corner
 * radius read from the view's style attributes.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.priledor.style.picscollage.StyleResources;

public class RoundedCornerLayout extends FrameLayout {

    private float cornerRadius;

    public RoundedCornerLayout(Context context) {
        super(context);
        loadStyleAttributes(context, null);
    }

    public RoundedCornerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        loadStyleAttributes(context, attributeSet);
    }

    public RoundedCornerLayout(Context context, AttributeSet attributeSet, int defStyleAttrs) {
        super(context, attributeSet, defStyleAttrs);
        loadStyleAttributes(context, attributeSet);
    }

    private void loadStyleAttributes(Context context, AttributeSet attributeSet) {
        TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attributeSet,
                StyleResources.Styleables.RoundedCornerLayout, 0, 0);
        try {
            // Index 0 of the styleable holds the radius, with 3 px used when it is not set; the
            // finally block recycles the TypedArray even if reading fails.
            cornerRadius = styledAttrs.getDimensionPixelSize(0, 3);
        } finally {
            styledAttrs.recycle();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The path is rebuilt on each draw from the canvas size, and restoreToCount removes the
        // clip so it does not reach later drawing on this canvas.
        int save = canvas.save();
        Path mPath = new Path();
        RectF canvasRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        mPath.addRoundRect(canvasRect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(mPath, Region.Op.INTERSECT);
        canvas.clipPath(mPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

}
