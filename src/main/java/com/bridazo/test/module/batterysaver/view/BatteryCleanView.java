/*
 * Draws a filled circle with a translucent diagonal shadow and a white ring border. Each onDraw
 * paints into an offscreen layer, so the shadow, drawn with SRC_ATOP, lands only on pixels the
 * circle already covers. setShadowAlphaRatio and setBackgroundPaintColor change the shared paints
 * and invalidate, so callers can animate the shadow's strength and the circle's colour from frame
 * to frame.
 */
package com.bridazo.test.module.batterysaver.view;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.DeviceUtils2;

public class BatteryCleanView extends View {
    private Paint backgroundPaint;
    private Paint strokePaint;
    private Paint shadowPaint;
    private Path path = new Path();
    /**
     * Used both as the ring paint's stroke width and to inset the ring's radius by half of itself.
     */
    public static final int strokeWidth = DeviceUtils2.dpToPx(4);

    public BatteryCleanView(Context context) {
        super(context);
        this.initPaints(context);
    }

    public BatteryCleanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaints(context);
    }

    public BatteryCleanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initPaints(context);
    }

    private void initPaints(Context context) {
        // Before KitKat the view is forced to a software layer; from KitKat on, the default layer
        // type is kept.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Flag 1 is Paint.ANTI_ALIAS_FLAG, giving smooth circle and path edges.
        this.backgroundPaint = new Paint(1);
        this.backgroundPaint.setColor(ContextCompat.getColor(context, AppResources3.ColorRes.battery_background));
        this.backgroundPaint.setStyle(Paint.Style.FILL);
        this.strokePaint = new Paint(1);
        // Alpha 204 of 255 makes the ring 80 percent opaque white.
        this.strokePaint.setColor(Color.argb(204, 255, 255, 255));
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth((float)strokeWidth);
        this.shadowPaint = new Paint(1);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        // Alpha 25 matches setShadowAlphaRatio(1), which computes 0.1 × 1 × 255 = 25.5 and
        // truncates it to 25.
        this.shadowPaint.setColor(Color.argb(25, 0, 0, 0));
        this.shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layer isolates the circle, so SRC_ATOP in the shadow paint clips against it and not
        // against whatever the parent drew; canvas.restore below composites the layer back.
        canvas.saveLayer(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), (Paint)null, 31);
        canvas.drawCircle((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), (float)(this.getWidth() / 2), this.backgroundPaint);
        // Diagonal shadow, clipped to the circle by SRC_ATOP
        this.path.reset();
        this.path.moveTo((float)this.getWidth() * 0.35F, (float)this.getHeight() * 0.79F);
        this.path.lineTo((float)this.getWidth() * 0.35F + (float)this.getHeight() * 0.21F, (float)this.getHeight());
        this.path.lineTo((float)this.getWidth(), (float)this.getHeight());
        this.path.lineTo((float)this.getWidth(), (float)this.getHeight() * 0.19999999F + (float)this.getWidth() * 0.35F);
        this.path.lineTo((float)this.getWidth() * 0.65F, (float)this.getHeight() * 0.19999999F);
        this.path.lineTo((float)this.getWidth() * 0.62F, (float)this.getHeight() * 0.76000005F);
        this.path.close();
        canvas.drawPath(this.path, this.shadowPaint);
        // The radius is inset by half the stroke so the whole stroke stays inside the view: with
        // width 200 and strokeWidth 8, the ring is centred at radius 96 and spans 92 to 100.
        canvas.drawCircle((float)(this.getWidth() / 2), (float)(this.getHeight() / 2), (float)(this.getWidth() / 2 - strokeWidth / 2), this.strokePaint);
        canvas.restore();
    }

    public void setShadowAlphaRatio(float ratio) {
        // The ratio scales an alpha of at most 10 percent: 0.5 gives (int)(0.1 × 0.5 × 255) = 12,
        // and 0 hides the shadow.
        this.shadowPaint.setColor(Color.argb((int)(0.1F * ratio * 255.0F), 0, 0, 0));
        this.invalidate();
    }

    public void setBackgroundPaintColor(int color) {
        this.backgroundPaint.setColor(color);
        this.invalidate();
    }
}
