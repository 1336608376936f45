package com.lantavel.colorcam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of circles of growing size for picking a brush size. Tapping a circle selects its index
 * (0 for the smallest) and tells the listener.
 */
public class CircleSizeSelectView extends View {

    public interface OnSelectChangedListener {
        void onSelectChanged(int index);
    }

    private static final int SIZE_COUNT = 5;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private OnSelectChangedListener listener;
    private int currentSelect;

    public CircleSizeSelectView(Context context) {
        this(context, null);
    }

    public CircleSizeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(2 * density);
        setStyle(0);
    }

    /** 0: dark circles for a light background; 1: light circles for a dark one. */
    public void setStyle(int style) {
        int color = style == 1 ? 0xffffffff : 0xff333333;
        circlePaint.setColor(color);
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    public int getSizeCount() {
        return SIZE_COUNT;
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    /** Selects index without telling the listener. */
    public void setCurrentSelect(int index) {
        currentSelect = Math.max(0, Math.min(SIZE_COUNT - 1, index));
        invalidate();
    }

    private float radiusOf(int index) {
        return (4 + 3 * index) * density;
    }

    private float centerXOf(int index) {
        float slot = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / SIZE_COUNT;
        return getPaddingLeft() + slot * (index + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float slot = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / SIZE_COUNT;
            if (slot <= 0) {
                return true;
            }
            int index = (int) ((event.getX() - getPaddingLeft()) / slot);
            if (index >= 0 && index < SIZE_COUNT && index != currentSelect) {
                setCurrentSelect(index);
                if (listener != null) {
                    listener.onSelectChanged(index);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        for (int i = 0; i < SIZE_COUNT; i++) {
            float cx = centerXOf(i);
            canvas.drawCircle(cx, cy, radiusOf(i), circlePaint);
            if (i == currentSelect) {
                canvas.drawCircle(cx, cy, radiusOf(i) + 4 * density, selectedPaint);
            }
        }
    }
}
