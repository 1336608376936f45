/*
 * A Button that repeatedly sweeps a shine image across its face. The constructor turns a drawable
 * into flashBitmap. onSizeChanged rescales it to the button height and builds a solid white
 * overlay the size of the button. startFlash runs a repeating animator that moves flashOffsetX and
 * invalidates. onDraw combines the shine with the overlay through maskXfermode. The press state
 * tracked by onTouchEvent picks that mode at each repeat.
 */
package com.welrovan.chargingscreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.priledor.style.picscollage.AppResources;
import com.priledor.style.picscollage.ScreenUtils3;

@SuppressLint("AppCompatCustomView")
public class FlashButton extends Button {

    private Bitmap flashBitmap;
    private float flashDistance;
    private float flashOffsetX;
    private Bitmap overlayBitmap;
    private Paint paint;
    private PorterDuffXfermode maskXfermode;
    private boolean pressed;
    private int repeatCount = 5;
    public boolean flashing;

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable drawableBtnFlash = context.getResources().getDrawable(AppResources.DrawableRes.button_flash);
        flashBitmap = ScreenUtils3.drawableToBitmap(drawableBtnFlash);
        flashOffsetX = -flashBitmap.getWidth();
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public final void startFlash() {
        // The flag stops a second animator from starting; onAnimationRepeat also reads it to stop
        // the sweep.
        if (this.flashing) {
            return;
        }
        this.flashing = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animator) {
                // The product 0.31034482 × 3.2222223 is about 1. So the shine travels the full
                // flashDistance in the first ~450 ms of each 1450 ms cycle. It moves from -width
                // (just left of the button) to past the right edge, then rests off-screen for the
                // rest of the cycle.
                if (animator.getAnimatedFraction() < 0.31034482f) {
                    flashOffsetX = -flashBitmap.getWidth() + (flashDistance * animator.getAnimatedFraction() * 3.2222223f);
                    invalidate();

                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationRepeat(Animator animation) {
                if (flashing) {
                    // While pressed, CLEAR wipes the layer so no shine shows for the next cycle;
                    // otherwise SRC_IN keeps the shine only inside the overlay. The mode changes
                    // only at cycle boundaries.
                    maskXfermode = new PorterDuffXfermode(pressed ? PorterDuff.Mode.CLEAR : PorterDuff.Mode.SRC_IN);
                    return;
                }
                // If flashing has been set false, the sweep stops at the next cycle boundary.
                animation.cancel();
            }
        });
        // The count is read only here, so setRepeatCount must come before startFlash. The default
        // of 5 gives six sweeps in all.
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1450).setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero sizes are ignored, leaving overlayBitmap null so onDraw adds nothing.
        if (w <= 0 || h <= 0) return;
        float scale = h / (float) flashBitmap.getHeight();
        // Enlargements above ten times are skipped; if this happens on the first size change,
        // overlayBitmap stays null and flashDistance stays 0.
        if (scale > 10f) return;
        // scale the flash bitmap to the button height
        Bitmap source = flashBitmap;
        // Example: a 40×100 source with h 150 gives scale 1.5, scaledWidth 60 and a 60×150 bitmap.
        // Later calls rescale the already-scaled bitmap, but the factor h/height still lands on
        // height h.
        int scaledWidth = (int) ((float) flashBitmap.getWidth() * scale);
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) scaledWidth / sourceWidth, (float) h / sourceHeight);
        flashBitmap = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);
        flashOffsetX = -flashBitmap.getWidth();
        // The bitmap width is counted on both sides so the shine starts fully left of the button
        // and ends fully right. For example, w 300 and a 60-wide bitmap give 420.
        flashDistance = (float) (w + (flashBitmap.getWidth() * 2));
        overlayBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(overlayBitmap).drawRect(new RectF(0, 0, w, h), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayBitmap == null) return;
        // The offscreen layer makes the xfermode act only on the shine just drawn, not on the
        // button's own background and text.
        int saveCount = canvas.saveLayer(0, 0, (float) getWidth(), (float) getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(flashBitmap, flashOffsetX, 0, paint);
        paint.setXfermode(maskXfermode);
        canvas.drawBitmap(overlayBitmap, 0f, 0f, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }
}
