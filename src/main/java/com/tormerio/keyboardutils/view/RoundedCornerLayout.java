/*
 * Clips everything its children draw to a rounded rectangle or, when circle mode is on, to the
 * largest circle centered in the canvas. Each constructor reads the corner radius from XML
 * attributes, falling back to a 2 dp default, and switches the view to a software layer.
 * dispatchDraw then builds a fresh path from the current canvas size on every draw, clips to it,
 * lets the children draw and restores the canvas.
 */
package com.tormerio.keyboardutils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.priledor.style.picscollage.AppResources;
import com.priledor.style.picscollage.DisplayUtils;

public class RoundedCornerLayout extends FrameLayout {

    /**
     * Fallback radius in pixels, computed once when the class is loaded and used when the XML
     * attribute is absent.
     */
    private static final int defaultRadius = DisplayUtils.dpToPx(2);
    private float cornerRadius;



    /**
     * When true, dispatchDraw ignores cornerRadius and clips to a circle instead.
     */
    private boolean circle;



    public RoundedCornerLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                AppResources.StyleableIds.RoundedCornerLayout,
                0, 0);
        try {
            cornerRadius = a.getDimensionPixelSize(AppResources.StyleableIds.RoundedCornerLayout_rcl_corner_radius, defaultRadius);
        } finally {
            a.recycle();
        }
        // Path clipping goes through the software renderer, since hardware-accelerated canvases on
        // older platform levels do not support clipPath.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        // Forces a redraw so the next dispatchDraw picks up the new shape.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        Path path = new Path();
        if( !circle ){
            path.addRoundRect(new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight()),
                    cornerRadius, cornerRadius, Path.Direction.CW);
        }else{
            // The radius is half the shorter side, using integer division; for example, a 300x200
            // canvas gives a circle of radius 100 centered at (150, 100).
            int radius = 0;
            if( canvas.getWidth() > canvas.getHeight() ){
                radius = canvas.getHeight() / 2;
            }else{
                radius = canvas.getWidth() / 2;
            }
            path.addCircle(canvas.getWidth() / 2, canvas.getHeight() / 2,
                    radius,
                    Path.Direction.CW);
        }

        canvas.clipPath(path, Region.Op.INTERSECT);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        // Restoring to the saved count removes the clip, so drawing that happens after the
        // children is not clipped.
        canvas.restoreToCount(save);
    }
}
