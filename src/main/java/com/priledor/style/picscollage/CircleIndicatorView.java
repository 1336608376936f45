/*
 * Draws one stroked white ring: showCircle makes the view visible, stores center and radius and
 * invalidates, and onDraw paints the ring there.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

public final class CircleIndicatorView extends View {

    private float radius;
    private PointF center;
    public Paint paint = new Paint();

    public CircleIndicatorView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke is 2 dp in pixels, e.g. 6 px at density 3.
        paint.setStrokeWidth(2 * getContext().getResources().getDisplayMetrics().density);
    }

    public final void showCircle(PointF center, float radius) {
        setVisibility(VISIBLE);
        // A null center keeps the previous one; if none was ever set, onDraw uses the view's
        // middle.
        if (center != null) {
            this.center = center;
        }
        this.radius = radius;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(null != center ? center.x : getWidth() / 2.0f, null != center ? center.y : getHeight() / 2.0f, radius, paint);
    }
}
