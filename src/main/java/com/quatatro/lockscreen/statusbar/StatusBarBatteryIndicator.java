package com.quatatro.lockscreen.statusbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The lock screen status bar's battery: an outline with a cap, filled to the charge percentage. */
public class StatusBarBatteryIndicator extends View {
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int percentage;

    public StatusBarBatteryIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f);
        outlinePaint.setColor(0xFFFFFFFF);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setPercentage(int percentage) {
        this.percentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cap = getWidth() / 10f;
        float right = getWidth() - cap;
        canvas.drawRect(1, 1, right - 1, getHeight() - 1, outlinePaint);
        canvas.drawRect(right, getHeight() / 3f, getWidth(), getHeight() * 2 / 3f, fillPaint);
        canvas.drawRect(3, 3, 3 + (right - 6) * percentage / 100f, getHeight() - 3, fillPaint);
    }
}
