package com.welrovan.locker.slidingdrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The boost ball of the assistive key menu: a circle filled from the bottom up to the memory usage percentage. */
public class BallAnimationView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public BallAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFFFFFFF);
        fillPaint.setColor(0xFF3F9BFF);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.save();
        canvas.clipRect(0, cy + r - 2 * r * progress / 100f, getWidth(), getHeight());
        canvas.drawCircle(cx, cy, r, fillPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, r - 1, ringPaint);
    }
}
