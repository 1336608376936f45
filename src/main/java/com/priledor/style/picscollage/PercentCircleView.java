/*
 * Draws a circular gauge for a percentage: a translucent filled wedge and a stroked arc, both
 * starting at the top, over a full translucent ring. setPercent clamps the value, converts it to a
 * sweep angle and picks a color by comparing it with the boost alarm threshold. onMeasure sets the
 * size and computes the arc bounds, and onDraw uses both results. The color setters only store
 * values, so they take effect at the next setPercent.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class PercentCircleView extends View {
    private RectF bounds;
    private Paint trackPaint;
    private Paint progressPaint;
    private Paint fillPaint;
    private float borderWidth;
    private int inset;
    private float sweepAngle;

    private int excellentColor;
    private int normalColor;
    private int terribleColor;

    private int iconWidth = 0;
    private int iconHeight = 0;

    public PercentCircleView(Context context) {
        super(context, null);

        // These are the defaults onMeasure uses when a measure spec leaves the size open.
        iconWidth = context.getResources().getDimensionPixelSize(AppResources.DimenRes.notification_toggle_icon_width);
        iconHeight = context.getResources().getDimensionPixelSize(AppResources.DimenRes.notification_toggle_icon_height);

        borderWidth = getResources().getDimensionPixelSize(AppResources.DimenRes.notification_toggle_circle_view_border_width);
        // The arc is inset by a tenth of the icon width, rounded: a width of 48 px gives 4.8,
        // which rounds to an inset of 5.
        inset = Math.round(0.1f * getResources().getDimension(AppResources.DimenRes.notification_toggle_icon_width));
        sweepAngle = 0.0f;
        bounds = new RectF();

        terribleColor = ContextCompat.getColor(AppContext.getContext(), AppResources.ColorRes.point_level_red_terrible);
        normalColor = ContextCompat.getColor(AppContext.getContext(), AppResources.ColorRes.point_level_yellow_normal);
        excellentColor = ThemeColors.getPrimaryColor();

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(borderWidth);
        trackPaint.setColor(-9932684);
        trackPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(borderWidth);
        progressPaint.setColor(-9225156);
        progressPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(0.0f);
        fillPaint.setColor(-9225156);
        fillPaint.setAlpha(51);
        fillPaint.setAntiAlias(true);
    }

    public final int getPositiveColor() {
        return progressPaint.getColor();
    }

    public final void setTerribleColor(int color) {
        terribleColor = color;
    }

    public final void setNormalColor(int color) {
        normalColor = color;
    }

    public final void setExcellentColor(int color) {
        excellentColor = color;
    }

    /**
     * A percent of 40 gives a sweep of 144 degrees; -5 clamps to 0 and 120 clamps to 100. Above
     * the boost alarm threshold both paints take the terrible color; at or below it they take the
     * excellent color.
     */
    public final void setPercent(int percent) {
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }

        sweepAngle = percent / 100.0f * 360.0f;
        NotificationToggleManager.getInstance();
        if (percent > NotificationToggleData.getBoostAlarmThreshold()) {
            progressPaint.setColor(terribleColor);
            fillPaint.setColor(terribleColor);
        } else {
            progressPaint.setColor(excellentColor);
            fillPaint.setColor(excellentColor);
        }

        trackPaint.setColor(-9932684);
        // Setting a color also sets the paint's alpha, so the 0x33 alpha (the same value as the 51
        // in the constructor) is applied again to the fill and track after their colors change.
        fillPaint.setAlpha(0x33);
        trackPaint.setAlpha(0x33);
        invalidate();
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // getDefaultSize keeps the icon size when the spec is unspecified and otherwise takes the
        // size from the spec.
        final int w = getDefaultSize(iconWidth, widthMeasureSpec);
        final int h = getDefaultSize(iconHeight, heightMeasureSpec);

        // A stroke is centered on its path, so pulling the bounds in by half the border width
        // keeps the whole stroke inside the inset area.
        final float hb = borderWidth / 2.f;
        bounds.set(inset + hb, inset + hb, w - inset - hb, h - inset - hb);

        setMeasuredDimension(w, h);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The order is fill wedge, then track ring, then progress arc, so the progress stroke is
        // drawn on top. An angle of -90 degrees is the 12 o'clock position, and a positive sweep
        // runs clockwise.
        canvas.drawArc(bounds, -90.0f, sweepAngle, true, fillPaint);
        canvas.drawArc(bounds, 0.0f, 360.0f, true, trackPaint);
        canvas.drawArc(bounds, -90.0f, sweepAngle, false, progressPaint);
    }
}
