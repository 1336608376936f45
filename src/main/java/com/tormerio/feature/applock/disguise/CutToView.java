/*
 * Fills its whole area with a fixed tint and cuts a transparent circle of the given radius out of
 * the center, drawing only while active is true. Callers set radius and active directly and must
 * invalidate to redraw. onSizeChanged supplies minRadius and maxRadius as the range for radius.
 */
package com.tormerio.feature.applock.disguise;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class CutToView extends View {
    private Paint clearPaint;
    public float maxRadius;
    public float minRadius;
    public float radius;
    public boolean active;
    private int viewHeight;
    private int viewWidth;

    public CutToView(Context context) {
        super(context);
        initPaint();
    }

    public CutToView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CutToView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        // Halves are taken in integer math before scaling. A 1080 by 1920 view gives minRadius 540
        // and maxRadius 960 × 1.3 = 1248, which exceeds its half-diagonal of about 1101.
        this.minRadius = (float) (Math.min(w, h) / 2);
        this.maxRadius = ((float) (Math.max(w, h) / 2)) * 1.3f;
    }

    protected void onDraw(Canvas canvas) {
        if (this.active) {
            // The offscreen layer makes the CLEAR circle erase only this view's fill, so whatever
            // lies behind the view shows through the hole.
            int layer = canvas.saveLayer(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight(), null, 31);
            canvas.drawColor(-553648128);
            canvas.drawCircle((float) (this.viewWidth / 2), (float) (this.viewHeight / 2), this.radius, this.clearPaint);
            canvas.restoreToCount(layer);
        }
    }

    private void initPaint() {
        this.clearPaint = new Paint();
        this.clearPaint.setAntiAlias(true);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
}
