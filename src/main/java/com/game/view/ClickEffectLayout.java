/*
 * Lays a press highlight over its children: after they are drawn, a pressed layout paints either
 * an effect bitmap at the top-left corner or a rounded rectangle in a color resource.
 * dispatchSetPressed invalidates on every press change, so the overlay appears and disappears with
 * the touch state. The corner radius starts from the click_radius attribute and can be changed
 * through setRoundCorner or setEffect.
 */
package com.game.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.priledor.style.picscollage.AppResources3.ColorRes;
import com.priledor.style.picscollage.AppResources3.StyleableIds;

public class ClickEffectLayout extends RelativeLayout {

    private BitmapDrawable effectBitmap = null;//效果图

    /**
     * Insets of the highlight rectangle from each edge; they stay 0, so the rectangle fills the
     * view.
     */
    private int top = 0;
    private int right = 0;
    private int bottom = 0;
    private int left = 0;

    private Paint paint;

    private float roundCorner = 0;

    // -1 falls back to the default click color
    private int effectColor = -1;

    public ClickEffectLayout(Context context) {
        this(context, null);
    }

    public ClickEffectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickEffectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.ClickEffectLayout);
        roundCorner = typedArray.getDimensionPixelSize(StyleableIds.ClickEffectLayout_click_radius, 0);
        typedArray.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setEffectBitmap(BitmapDrawable effectBitmap) {
        this.effectBitmap = effectBitmap;
    }

    public void setRoundCorner(float roundCorner) {
        this.roundCorner = roundCorner;
    }

    /**
     * Takes a color resource id, resolved with getColor at draw time, not a packed color value.
     */
    public void setEffectColor(int effectColor) {
        this.effectColor = effectColor;
    }

    public final void setEffect(int effectColor, float roundCorner) {
        setEffectColor(effectColor);
        setRoundCorner(roundCorner);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super puts the highlight on top of the children.
        super.dispatchDraw(canvas);
        if (isPressed()) {
            if (effectBitmap != null) {
                // A set bitmap takes precedence over the color and is drawn unscaled, so it covers
                // only its own pixel size.
                canvas.drawBitmap(effectBitmap.getBitmap(), 0, 0, paint);
            } else {
                if (effectColor != -1) {
                    int color = getResources().getColor(effectColor);
                    paint.setColor(color);
                } else {
                    paint.setColor(getResources().getColor(ColorRes.default_click_color));
                }
                canvas.drawRoundRect(new RectF(left, top, getWidth() - right, getHeight() - bottom),
                        roundCorner, roundCorner, paint);
            }
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        invalidate();
    }
}
