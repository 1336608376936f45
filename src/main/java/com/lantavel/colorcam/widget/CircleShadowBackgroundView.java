/*
 * Draws a filled circle centred in the view, on top of whatever the image view itself draws, with
 * an optional blurred shadow around it. Styled attributes read once at construction give the fill
 * colour, shadow colour, shadow radius and whether the shadow starts on. A single Paint carries
 * these values, and the setters change that Paint and invalidate the view.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.priledor.style.picscollage.R;

/**
 * 带阴影实心圆
 */
public class CircleShadowBackgroundView extends AppCompatImageView {

    private int mainColor;

    private int shadowColor;

    private float shadowRadius;

    private Paint paint;

    public CircleShadowBackgroundView(Context context) {
        this(context, null);
    }

    public CircleShadowBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleShadowBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float density = context.getResources().getDisplayMetrics().density;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleShadowBackgroundView,
                defStyleAttr, 0);

        // Indexes 0 to 3 are positions in the CircleShadowBackgroundView styleable array; defaults
        // are white, 4dp of blur and no shadow.
        mainColor = typedArray.getColor(0, Color.WHITE);
        shadowColor = typedArray.getColor(1, Color.WHITE);
        shadowRadius = typedArray.getDimension(3, density * 4);
        boolean isShowShadow = typedArray.getBoolean(2, false);

        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setColor(mainColor);
        paint.setStyle(Paint.Style.FILL);

        if (isShowShadow) {
            paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        } else {
            paint.clearShadowLayer();
        }

        // Shadow layers on shapes draw only with software rendering before API 28, so the view is
        // forced onto a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2,  getHeight() / 2, getCircleRadius(), paint);
    }

    /**
     * Reuses the radius and colour read at construction; only shadow visibility changes.
     */
    public void setShowShadow(boolean isShowShadow) {
        if (isShowShadow) {
            paint.setShadowLayer(shadowRadius, 0, 0, shadowColor);
        } else {
            paint.clearShadowLayer();
        }

        invalidate();
    }

    private float getCircleRadius() {
        // The radius leaves room for the blur on both sides; for example, width 100px, no padding
        // and shadowRadius 8 give (100 - 16) / 2 = 42. Only width is used, so a view shorter than
        // it is wide can clip the circle.
        return (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * shadowRadius) / 2f;
    }

    /**
     * Only the Paint changes; the mainColor field keeps the value read from attributes.
     */
    public void setMainColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
