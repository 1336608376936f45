/*
 * Draws an optional grid of two vertical and two horizontal thin, translucent white lines that
 * split the view into thirds each way. It uses the size recorded during measuring and draws only
 * while the on flag is set.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class GridPreview extends View {
    private Paint paint;
    private boolean gridOn = false;
    private int measuredHeight;
    private int measuredWidth;

    public GridPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        // The stroke width is one density-independent pixel, converted with the system display
        // metrics.
        paint.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1,
                Resources.getSystem().getDisplayMetrics()));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(0x3A, 0xff, 0xff, 0xff));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes come straight from the measure specs, not from the measured dimensions that
        // super.onMeasure set.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gridOn) {
            // Integer division happens before doubling, so for a width of 100 the lines fall at 33
            // and 66.
            canvas.drawLine(measuredWidth / 3 * 2, 0, measuredWidth / 3 * 2,
                    measuredHeight, paint);
            canvas.drawLine(measuredWidth / 3, 0, measuredWidth / 3,
                    measuredHeight, paint);
            canvas.drawLine(0, measuredHeight / 3 * 2, measuredWidth,
                    measuredHeight / 3 * 2, paint);
            canvas.drawLine(0, measuredHeight / 3, measuredWidth,
                    measuredHeight / 3, paint);
        }
    }

    /**
     * This setter does not invalidate, so the change shows only at the next redraw triggered
     * elsewhere.
     */
    public void setGridOn(boolean gridOn) {
        this.gridOn = gridOn;
    }

    public boolean getGridOn() {
        return gridOn;
    }


}
