package com.lantavel.colorcam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar of colours (black, the hues, white) with a thumb. The bar position runs from
 * 0 to 100; moving the thumb reports the colour under it.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }

    static final int[] COLORS = {0xff000000, 0xffff0000, 0xffff8000, 0xffffff00, 0xff00ff00,
            0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffffffff};
    public static final int MAX_POSITION = 100;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float barHeight;
    private final float thumbRadius;
    private OnColorChangeListener listener;
    private int position;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        barHeight = 4 * density;
        thumbRadius = 10 * density;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the thumb to position (0 to 100) and reports the colour there. */
    public void setColorBarPosition(int position) {
        this.position = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        if (listener != null) {
            listener.onColorChange(getColor());
        }
    }

    public int getColorBarPosition() {
        return position;
    }

    public int getColor() {
        return colorAt(position);
    }

    /** The colour at position, blended between its two neighbouring stops. */
    static int colorAt(int position) {
        float scaled = (float) position / MAX_POSITION * (COLORS.length - 1);
        int index = Math.min((int) scaled, COLORS.length - 2);
        float fraction = scaled - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.argb(255,
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barRect.set(getPaddingLeft() + thumbRadius, (h - barHeight) / 2,
                w - getPaddingRight() - thumbRadius, (h + barHeight) / 2);
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, COLORS, null,
                Shader.TileMode.CLAMP));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (barRect.width() > 0) {
                    float ratio = (event.getX() - barRect.left) / barRect.width();
                    int newPosition = Math.round(Math.max(0f, Math.min(1f, ratio)) * MAX_POSITION);
                    if (newPosition != position) {
                        setColorBarPosition(newPosition);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);
        float x = barRect.left + barRect.width() * position / MAX_POSITION;
        thumbPaint.setColor(Color.WHITE);
        canvas.drawCircle(x, barRect.centerY(), thumbRadius, thumbPaint);
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, barRect.centerY(), thumbRadius * 0.75f, thumbPaint);
    }
}
