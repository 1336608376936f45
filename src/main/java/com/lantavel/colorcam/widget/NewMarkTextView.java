/*
 * Draws text with an optional filled circle near its top-right corner. Margins and radius are kept
 * in density-independent units and converted to pixels at draw time. Visibility changes only
 * through setShowNewMark, which also redraws.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.priledor.style.picscollage.StyleResources;

public class NewMarkTextView extends AppCompatTextView {
    private float rightMargin;
    private float topMargin;
    private float markRadius = 2.5f;
    private Paint paint;
    private boolean showNewMark = false;

    public NewMarkTextView(Context context) {
        this(context, null);
    }

    public NewMarkTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewMarkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int circleColor = Color.RED;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleResources.Styleables.NewMarkTextView);
        float density = context.getResources().getDisplayMetrics().density;
        try {
            // Dimensions arrive in pixels and are divided by the density to store dp values. At
            // density 2, an 8px margin is stored as 4.
            rightMargin = typedArray.getDimension(2, 4 * density) / density;
            topMargin = typedArray.getDimension(4, 4 * density) / density;
            showNewMark = typedArray.getBoolean(3, false);
            markRadius = typedArray.getDimension(1, 2.5f * density) / density;
            circleColor = typedArray.getColor(0, Color.RED);
        } finally {
            typedArray.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setShowNewMark(boolean showNewMark) {
        this.showNewMark = showNewMark;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (showNewMark) {
            float density = getContext().getResources().getDisplayMetrics().density;
            // Each stored value is scaled back by the current density, so 4 becomes 8px again.
            // With a width of 100, a radius of 2.5 and margins of 4 at density 2, the centre lands
            // at x 87 and y 13.
            float centerX = width - rightMargin * density - markRadius * density;
            float centerY = topMargin * density + markRadius * density;
            canvas.drawCircle(centerX, centerY, markRadius * density, paint);
        }
    }
}
