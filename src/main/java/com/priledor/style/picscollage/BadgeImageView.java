package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;

/**
 * Image view that can draw a 4dp dot near its top-left or top-right corner.
 */
final class BadgeImageView extends AppCompatImageView {
    private boolean leftRequested;
    private boolean badgeVisible;
    private Paint   badgePaint;
    boolean mirrored;

    public BadgeImageView( Context context) {
        super(context);
        this.badgeVisible = false;
        this.badgePaint = new Paint();
        this.badgePaint.setColor(Color.parseColor("#eb3e22"));
        this.badgePaint.setAntiAlias(true);
        this.badgePaint.setStyle(Paint.Style.FILL);
    }

     /**
      * Runs after the image is drawn, so the dot sits on top. For a 100 by 100 px view the centre
      * is (14.5, 14) on the left or (86, 14) on the right.
      */
     protected final void dispatchDraw( Canvas canvas) {
        super.dispatchDraw(canvas);
        if (badgeVisible) {
            // mirrored forces the right-hand position even when the left one was asked for.
            if (leftRequested && !mirrored) {
                canvas.drawCircle((float) (0.145d * ((double) getMeasuredWidth())), (float) (0.14d * ((double) getMeasuredHeight())), DisplayUtils.dpToPx(4), badgePaint);
            } else {
                canvas.drawCircle((float) (0.86d * ((double) getMeasuredWidth())), (float) (0.14d * ((double) getMeasuredHeight())), DisplayUtils.dpToPx(4), badgePaint);
            }
        }
    }

     public final void setBadgeState(boolean badgeVisible, boolean leftRequested) {
        this.badgeVisible = badgeVisible;
        this.leftRequested = leftRequested;
        // Redraws so the new state shows at once.
        invalidate();
    }
}
