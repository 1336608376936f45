/*
 * Draws an image and, when enabled, a filled circle near its top-right corner. The circle is
 * placed by right and top margins and sized by a radius. Margins, radius, colour and visibility
 * come from styled attributes, defaulting to 4dp, 4dp, 2.5dp, red and hidden, and setters can
 * adjust them later.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.priledor.style.picscollage.ScreenUtils4;
import com.priledor.style.picscollage.StyleResources;

public class NewMarkImageView extends AppCompatImageView {

    private float rightMargin;
    private float topMargin;
    private float markRadius = 2.5f;
    private Paint paint;
    /**
     * Writing this field directly skips the invalidate done by setShowNewMark, so the mark changes
     * only on the next redraw.
     */
    public boolean showNewMark = false;

    public NewMarkImageView(Context context) {
        this(context, null);
    }

    public NewMarkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewMarkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int circleColor = Color.RED;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleResources.Styleables.NewMarkImageView);
        try {
            // default 4dp
            rightMargin = typedArray.getDimension(2, ScreenUtils4.dpToPx(4f));
            // default 4dp
            topMargin = typedArray.getDimension(4, ScreenUtils4.dpToPx(4f));
            showNewMark = typedArray.getBoolean(3, false);
            markRadius = typedArray.getDimension(1, ScreenUtils4.dpToPx(2.5f));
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

    /**
     * This setter and the other margin and colour setters do not invalidate. The change appears at
     * the next draw, for example after setShowNewMark.
     */
    public void setNewMarkRightMargin(float margin) {
        this.rightMargin = margin;
    }

    public void setNewMarkTopMargin(float margin) {
        this.topMargin = margin;
    }

    public void setNewMarkColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (showNewMark) {
            // Margins are measured to the circle's edge, so the radius is subtracted too. A width
            // of 100px, a right margin of 8px and a radius of 5px put the centre at x 87; a top
            // margin of 8px puts it at y 13.
            float centerX = width - rightMargin - markRadius;
            float centerY = topMargin + markRadius;
            canvas.drawCircle(centerX, centerY, markRadius, paint);
        }
    }
}
