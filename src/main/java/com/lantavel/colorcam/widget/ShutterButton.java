/*
 * Draws a circular camera shutter control whose onDraw stacks, from bottom to top, a translucent
 * flash disc, an outlined ring, a filled inner disc and a rounded square, all centered in the
 * view. setShutterButtonMode moves between three integer modes by starting lazily built
 * ValueAnimators. Their update callbacks write innerRadius, squareSize, outerScale and paint
 * alphas and then invalidate, so onDraw only reads that shared state. applyState, pressDown and
 * release pick the stroke and fill colors, and the active press colors win until release.
 * setOuterCircleCurrentScale resizes the view relative to the size captured at first layout, so it
 * needs a completed layout first.
 */
package com.lantavel.colorcam.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Keep;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.StyleResources;

public class ShutterButton extends AppCompatImageView {
    private final int shadowColor;
    private final float strokeWidth;
    private final boolean flashEnabled;
    private final float maxSquareSize;
    private final float minScale;
    private final float maxScale;
    private final float cornerRadius;

    private boolean shadowEnabled;
    // 1: default mode, 2: video idle, 3: video recording
    private int mode = 1;
    private int inactiveStrokeColor;
    private int activeStrokeColor;
    private int inactiveFillColor;
    private int activeFillColor;
    private int shadowRadius;
    private int baseWidth;
    private int baseHeight;
    private int currentStrokeColor;
    private int currentFillColor;
    private int maxAlpha;
    private int minAlpha;
    private float outerScale;
    /**
     * Size factor from setOuterCircleCurrentScale; it multiplies the stroke width and the inner
     * disc radius, while outerScale only sets the ring's share of the current width.
     */
    private float scale;
    private float innerMaxRadius;
    private float innerRadius = 0;
    /**
     * A squareSize of 0 gives an empty rect, which onDraw skips, so the square stays hidden
     * outside recording.
     */
    private float squareSize = 0;

    private Paint strokePaint;
    private Paint fillPaint;
    private Paint squarePaint;
    private RectF rect;
    private Paint flashPaint;

    private ValueAnimator alphaAnimator;
    private ValueAnimator stopToRecordingAnimator;
    private ValueAnimator recordingToStopAnimator;
    private ValueAnimator recordingFlashAnimator;

    /**
     * While true, applyState only records colors, so the active press colors stay on screen until
     * release.
     */
    private boolean pressed = false;

    public ShutterButton(Context context) {
        this(context, null);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShutterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // initialize
        maxAlpha = 255;
        scale = 1.0f;
        // Dp defaults below are rounded to pixels; at density 3.0 the 6 dp stroke becomes 18 px.
        float dp = getResources().getDisplayMetrics().density;
        shadowColor = context.getResources().getColor(R.color.r6);
        shadowRadius = Math.round(1.0f * dp);
        cornerRadius = Math.round(2.0f * dp);

        // The numbered reads index the StyleResources.Styleables.ShutterButton array, and each
        // falls back to its default when the attribute is unset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleResources.Styleables.ShutterButton, defStyle, 0);

        activeStrokeColor = typedArray.getColor(8, Color.WHITE);
        inactiveStrokeColor = typedArray.getColor(7, Color.BLACK);
        activeFillColor = typedArray.getColor(2,
                context.getResources().getColor(R.color.qh));
        inactiveFillColor = typedArray.getColor(1, Color.BLACK);
        innerMaxRadius = typedArray.getDimensionPixelSize(0, Math.round(15.0f * dp));
        shadowEnabled = typedArray.getBoolean(9, true);
        strokeWidth = typedArray.getDimensionPixelSize(6, Math.round(6.0f * dp));
        flashEnabled = typedArray.getBoolean(10, true);
        // The default equals maxAlpha, so unless this attribute is set, the fade changes only the
        // inner disc and not the stroke alpha.
        minAlpha = typedArray.getInt(11, 255);
        maxSquareSize = typedArray.getDimensionPixelSize(3, Math.round(28.0f * dp));
        minScale = typedArray.getFloat(4, 0.77f);
        maxScale = typedArray.getFloat(5, 0.98f);

        typedArray.recycle();

        // initialize scale base on minScale
        outerScale = minScale;

        // initialize stroke paint
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(activeStrokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(getCurrentStrokeWidth());
        if (shadowEnabled) {
            // The stroke's shadow layer is drawn through a software layer; applyState later clears
            // or restores the shadow without changing the layer type.
            setLayerType(View.LAYER_TYPE_SOFTWARE, strokePaint);
            strokePaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor);
        }

        // initialize fill paint
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(activeFillColor);
        fillPaint.setStyle(Paint.Style.FILL);

        // initialize square paint
        squarePaint = new Paint();
        squarePaint.setAntiAlias(true);
        squarePaint.setDither(true);
        squarePaint.setColor(activeFillColor);

        // initialize flash paint
        flashPaint = new Paint();
        flashPaint.setAntiAlias(true);
        flashPaint.setDither(true);
        flashPaint.setStyle(Paint.Style.FILL);
        flashPaint.setColor(activeFillColor);
        flashPaint.setAlpha(0);

        // initialize base width and height
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                if (getWidth() > 0 && getHeight() > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    baseWidth = getWidth();
                    baseHeight = getHeight();
                }
            }
        });
    }

    /**
     * 1 to 2 grows the inner disc, 3 to 2 undoes the recording look, any change to 3 grows the
     * square and ring, and any change to 1 shrinks the inner disc; other values are stored without
     * animation.
     */
    public void setShutterButtonMode(int mode) {
        if (this.mode == mode) return;

        if (mode == 2) {
            if (this.mode == 1) {
                getAlphaAnimator(0.0f, 1.0f).start();
            } else if (this.mode == 3) {
                getVideoRecordingToStopAnimator().start();
            } else {
                invalidate();
            }
        } else if (mode == 3) {
            // mode is assigned only after this start, but onAnimationEnd runs later, so its mode
            // == 3 check sees the new value.
            getVideoStopToRecordingAnimator().start();
        } else if (mode == 1) {
            // Leaving recording straight for mode 1 snaps the square and ring back instead of
            // animating them, and the flash's cancel listener clears its alpha.
            if (this.mode == 3) {
                getVideoStopToRecordingAnimator().cancel();
                getVideoRecordingFlashAnimator().cancel();
                squareSize = 0.0f;
                outerScale = minScale;
            }
            getAlphaAnimator(1.0f, 0.0f).start();
        }

        this.mode = mode;
    }

    /**
     * One animator serves both directions: setFloatValues retargets it on each call, so 0 to 1
     * grows innerRadius to innerMaxRadius and 1 to 0 shrinks it.
     */
    private ValueAnimator getAlphaAnimator(float from, float to) {
        final int bounds = (maxAlpha - minAlpha);
        final boolean isFadeOut = (to > from);
        final int defaultAlpha = isFadeOut ? maxAlpha : minAlpha;

        if (alphaAnimator == null) {
            alphaAnimator = ValueAnimator.ofFloat(from, to);
            alphaAnimator.setDuration(200);
            alphaAnimator.setInterpolator(new DecelerateInterpolator());
            alphaAnimator.addUpdateListener(animation -> updateAlpha(isFadeOut, defaultAlpha, bounds, animation));
        }

        alphaAnimator.setFloatValues(from, to);
        return alphaAnimator;
    }

    /**
     * Stroke alpha moves linearly with the value: maxAlpha 255, minAlpha 55 and isFadeOut true
     * give bounds 200, and value 0.5 gives 155.
     */
    private void updateAlpha(boolean isFadeOut, int defaultAlpha, int bounds, ValueAnimator animation) {
        final float value = (Float) animation.getAnimatedValue();
        innerRadius = innerMaxRadius * value;
        final int alpha = isFadeOut ? ((int) (defaultAlpha - value * bounds)) : ((int) (defaultAlpha + value * bounds));
        strokePaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * Built once. It clears innerRadius at start and grows squareSize and outerScale over 200 ms.
     * On end it starts the pulse only if flashing is enabled, mode is still 3 and the pulse is not
     * already running.
     */
    private ValueAnimator getVideoStopToRecordingAnimator() {
        if (stopToRecordingAnimator == null) {
            final float bounds = (maxScale - minScale);
            stopToRecordingAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            stopToRecordingAnimator.setDuration(200);
            stopToRecordingAnimator.setInterpolator(new DecelerateInterpolator());
            stopToRecordingAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    innerRadius = 0.0f;
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (flashEnabled) {
                        if (mode == 3) {
                            if (!getVideoRecordingFlashAnimator().isRunning()) {
                                getVideoRecordingFlashAnimator().start();
                            }
                        }
                    }
                }
            });

            stopToRecordingAnimator.addUpdateListener(animation -> updateSquare(bounds, animation));
        }

        return stopToRecordingAnimator;
    }

    /**
     * With defaults at density 3.0, value 0.5 gives a 42 px square (half of 84) and outerScale
     * 0.77 + 0.21 * 0.5 = 0.875.
     */
    private void updateSquare(float bounds, ValueAnimator animation) {
        final float value = (Float) animation.getAnimatedValue();
        squareSize = maxSquareSize * value;
        outerScale = minScale + bounds * value;
        invalidate();
    }

    /**
     * On start it stops the flash and hides the square at once, then grows innerRadius and returns
     * outerScale from maxScale to minScale.
     */
    private ValueAnimator getVideoRecordingToStopAnimator() {
        if (recordingToStopAnimator == null) {
            final float bounds = (maxScale - minScale);
            recordingToStopAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            recordingToStopAnimator.setDuration(200);
            recordingToStopAnimator.setInterpolator(new DecelerateInterpolator());
            recordingToStopAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    getVideoRecordingFlashAnimator().cancel();
                    squareSize = 0.0f;
                }
            });
            recordingToStopAnimator.addUpdateListener(animation -> updateRecordingToStop(bounds, animation));
        }

        return recordingToStopAnimator;
    }

    private void updateRecordingToStop(float bounds, ValueAnimator animation) {
        final float value = (Float) animation.getAnimatedValue();
        innerRadius = innerMaxRadius * value;
        outerScale = maxScale - bounds * value;
        invalidate();
    }

    /**
     * Pulses flashPaint alpha from 0 to 128 over 400 ms, reversing and repeating until cancelled;
     * cancel and end both reset alpha to 0 so no translucent disc remains.
     */
    private ValueAnimator getVideoRecordingFlashAnimator() {
        if (recordingFlashAnimator == null) {
            recordingFlashAnimator = ValueAnimator.ofInt(0, 128);
            recordingFlashAnimator.setDuration(400);
            recordingFlashAnimator.setRepeatMode(ValueAnimator.REVERSE);
            recordingFlashAnimator.setRepeatCount(ValueAnimator.INFINITE);
            recordingFlashAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    flashPaint.setAlpha(0);
                    invalidate();
                }

                @Override
                public final void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    flashPaint.setAlpha(0);
                    invalidate();
                }
            });

            recordingFlashAnimator.addUpdateListener(animation -> updateFlash(animation));
        }

        return recordingFlashAnimator;
    }

    private void updateFlash(ValueAnimator animation) {
        flashPaint.setAlpha((Integer) animation.getAnimatedValue());
        invalidate();
    }

    /**
     * The chosen pair is stored even while pressed so release can restore it; the shadow needs
     * both the argument and the shadowEnabled attribute.
     */
    public final void applyState(boolean active, boolean shadow) {
        currentStrokeColor = active ? activeStrokeColor : inactiveStrokeColor;
        currentFillColor = active ? activeFillColor : inactiveFillColor;

        if (shadow && shadowEnabled) {
            strokePaint.setShadowLayer(shadowRadius, 0f, 0f, shadowColor);
        } else {
            strokePaint.clearShadowLayer();
        }

        if (!pressed) {
            applyColors(currentStrokeColor, currentFillColor);
        }
    }

    public final void pressDown() {
        pressed = true;
        applyColors(activeStrokeColor, activeFillColor);
    }

    public final void release() {
        pressed = false;
        applyColors(currentStrokeColor, currentFillColor);
    }

    /**
     * setColor also overwrites the paint's alpha, so the stroke alpha set by the fade is saved and
     * put back; fill and square take the color's own alpha.
     */
    private void applyColors(int strokeColor, int fillColor) {
        int strokeAlpha = strokePaint.getAlpha();

        strokePaint.setColor(strokeColor);
        strokePaint.setAlpha(strokeAlpha);
        fillPaint.setColor(fillColor);
        squarePaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Reuses one RectF and recenters it on each call: a 200 x 200 view with squareSize 84 gives 58
     * to 142 on both axes.
     */
    private RectF getRectF() {
        if (rect == null) {
            rect = new RectF();
        }

        int halfWidth = (int) (getWidth() / 2);
        int halfHeight = (int) (getHeight() / 2);
        rect.set(halfWidth - (squareSize / 2.0f),
                halfHeight - (squareSize / 2.0f),
                halfWidth + (squareSize / 2.0f),
                halfHeight + (squareSize / 2.0f));

        return rect;
    }

    /**
     * Subtracting half the stroke keeps the stroke inside the view: width 200, stroke 18 and
     * outerScale 0.77 give (100 - 9) * 0.77 = 70.07. Integer division drops half a pixel on odd
     * widths.
     */
    private float getOuterCircleRadius() {
        return ((getWidth() / 2 - getCurrentStrokeWidth() / 2.0f) * outerScale);
    }

    @Keep
    public void setOuterCircleCurrentScale(float scale) {
        this.scale = scale;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = Math.round(baseWidth * scale);
        layoutParams.height = Math.round(baseHeight * scale);
        setLayoutParams(layoutParams);
        strokePaint.setStrokeWidth(getCurrentStrokeWidth());
        requestLayout();
        invalidate();
    }

    private float getCurrentStrokeWidth() {
        return strokeWidth * scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The flash disc goes first so the ring, inner disc and square draw over it; the inner
        // disc uses scale but not outerScale.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getOuterCircleRadius(), flashPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getOuterCircleRadius(), strokePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius * scale, fillPaint);

        if (!getRectF().isEmpty()) {
            canvas.drawRoundRect(getRectF(), cornerRadius, cornerRadius, squarePaint);
        }
    }
}
