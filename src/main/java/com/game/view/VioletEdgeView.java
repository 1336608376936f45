/*
 * Image view that, while animating is true, paints a wide glow bitmap and a thin strip 200 px to
 * its right over its image in SCREEN mode. It then keeps only the pixels inside a rounded
 * rectangle of radius 9 by drawing a DST_IN mask. The glow's position is offsetX, which
 * GlowSweepUpdater and WaveUpdateListener move using shiftDistance and viewWidth from
 * onSizeChanged, and the end listeners clear animating. Callers own scrollAnimator;
 * cancelAnimation stops it and also runs on detach.
 */
package com.game.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.ResourceUtils;

import java.util.Arrays;

public class VioletEdgeView extends AppCompatImageView {

    private Shape roundRectShape;
    public boolean animating;
    float viewWidth;
    float offsetX;
    float shiftDistance;
    public Bitmap violetBitmap;
    public Bitmap violetMoveBitmap;
    public ValueAnimator scrollAnimator;
    private boolean handleTouch = true;
    Matrix matrix;
    private Paint wavePaint;
    private Paint maskPaint;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The shape is built once and resized on each changed layout, so the mask follows the
            // view size.
            if(roundRectShape == null) {
                float[] floats = new float[8];
                Arrays.fill(floats, 9f);
                roundRectShape = new RoundRectShape(floats, null, null);
            }
            roundRectShape.resize(getWidth(), getHeight());
        }
    }


    public VioletEdgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The hardware layer gives the view its own layer, so the blend modes combine with
            // this view's drawing.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        matrix = new Matrix();
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setColor(Color.GREEN);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public final void cancelAnimation() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator.removeAllListeners();
            scrollAnimator = null;
        }

        // Cleared here too, so the glow stops drawing even when no end listener is attached.
        animating = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            viewWidth = getMeasuredWidth();

            if (violetBitmap == null) {
                // The glow is 1.87 × height wide and full height, so a height of 40 gives 74 × 40.
                // Both bitmaps are rendered once and kept across size changes.
                violetBitmap = ResourceUtils.renderDrawable(getContext(),
                        AppResources3.DrawableIds.gamelib_violet,
                        (int) (getMeasuredHeight() * 1.87f), getMeasuredHeight());
            }

            if (violetMoveBitmap == null) {
                violetMoveBitmap = ResourceUtils.renderDrawable(getContext(),
                        AppResources3.DrawableIds.gamelib_violet_move, (int) (200), (int) (1 * 10));
            }

            // Starting fully off the left edge and travelling width + glow width means fraction 1
            // puts the glow just past the right edge: width 300 gives offsetX -74 and
            // shiftDistance 374.
            offsetX = -violetBitmap.getWidth();
            shiftDistance = viewWidth + violetBitmap.getWidth();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (animating) {
            // Restoring to the count taken before the first save undoes both saves.
            int sc = canvas.getSaveCount();
            canvas.save();
            matrix.reset();
            matrix.postTranslate(offsetX, 0);
            canvas.drawBitmap(violetBitmap, matrix, wavePaint);
            matrix.reset();
            matrix.postTranslate(offsetX + 200, 0);
            canvas.drawBitmap(violetMoveBitmap, matrix, wavePaint);
            if(roundRectShape != null) {
                // Drawn after the bitmaps, the DST_IN mask keeps only the pixels under the rounded
                // rect.
                roundRectShape.draw(canvas, maskPaint);
            }
            canvas.save();
            canvas.restoreToCount(sc);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    public void setHandleTouch(boolean handleTouch) {
        this.handleTouch = handleTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns handleTouch without acting on the event: true swallows every touch, and false
        // lets touches reach the parent.
        return handleTouch;
    }

    /**
     * Sweeps the glow from fully off the left edge across the view as the animation runs.
     */
    public static final class GlowSweepUpdater implements ValueAnimator.AnimatorUpdateListener {
        final VioletEdgeView view;

        public GlowSweepUpdater(VioletEdgeView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            if (view.violetBitmap != null) {
                // For example, with a glow 74 wide, shiftDistance 374 and fraction .5: -74 + 187 =
                // 113.
                view.offsetX = -view.violetBitmap.getWidth() + view.shiftDistance * animation.getAnimatedFraction();
            }
            view.invalidate();
        }
    }

    /**
     * Ends the sweep: the glow goes back off the left edge and stops being drawn.
     */
    public static final class GlowSweepEndListener extends AnimatorListenerAdapter {
        final VioletEdgeView view;

        public GlowSweepEndListener(VioletEdgeView view) {
            this.view = view;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            view.animating = false;
            if (view.violetBitmap != null) {
                view.offsetX = -view.violetBitmap.getWidth();
            }
            view.invalidate();
        }
    }
}
