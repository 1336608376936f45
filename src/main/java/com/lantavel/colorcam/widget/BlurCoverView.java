/*
 * Draws a tinted cover over the whole view that leaves a clear circle or a clear band, which the
 * user drags, pinches to resize and, for the band, twists to rotate. Touch-down fades the cover
 * in, and lifting or cancelling fades it out; a mode change recentres the shape and flashes the
 * cover once. The circle's state is radialMatrix; the band's is linearOffset, linearScale and
 * rotationAngle, which getLinearMatrix rebuilds into a matrix on every call. The public getters
 * restate the shape relative to a crop rectangle as fractions held in the tilt-shift filter
 * parameter types.
 */
package com.lantavel.colorcam.widget;

import android.support.v4.content.ContextCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.RotatableTiltShiftGroup;
import com.priledor.style.picscollage.ScreenUtils4;
import com.priledor.style.picscollage.TiltShiftGroupFilter;
import com.priledor.style.picscollage.TouchGeometry;

public class BlurCoverView extends AppCompatImageView {

    private static final String TAG = "BlurCoverView";

    /**
     * Mode 0 draws nothing, and so does any value other than these three, because onDraw only
     * handles the radial and linear cases.
     */
    private static final int TILT_SHIFT_MODE_NORMAL = 0;
    private static final int TILT_SHIFT_MODE_RADIAL = 1;
    private static final int TILT_SHIFT_MODE_LINEAR = 2;

    /**
     * Writing this public field directly skips the recentring and the cover flash that
     * setCurrentMode performs.
     */
    public int currentMode = TILT_SHIFT_MODE_NORMAL;

    /**
     * Half the view size in whole pixels, set in onSizeChanged; it stays 0 before the first
     * layout, so a mode set earlier places the shape at the view origin.
     */
    private int centerX;
    private int centerY;
    // reused buffer for Matrix#getValues
    private final float[] matrixValues = new float[9];
    /**
     * Pointer span at the last pointer-down or two-finger scroll step; the ratio of each new span
     * to it is the pinch scale factor for that step.
     */
    private float pinchDistance = 0f;
    /**
     * Rotation value at the last pointer-down or linear-mode two-finger step; only differences
     * from it are added to rotationAngle.
     */
    private float lastAngle = 0f;
    /**
     * Pointer midpoint, seeded on pointer-down and replaced by a new object on each two-finger
     * scroll step, so two-finger drags move by midpoint travel.
     */
    private PointF lastTouchCenter = new PointF();
    /**
     * Accumulated band rotation passed to Matrix.postRotate about the band middle; radial mode
     * never reads it.
     */
    private float rotationAngle;

    /**
     * Where the band's start point (0,0) is translated before scaling and rotating; with no scale
     * or rotation the band runs from here straight down for getLinearBitmapOriginalHeight pixels.
     */
    private final PointF linearOffset = new PointF();

    /**
     * Band length factor, kept within getMinScale..getMaxScale by onScroll, which drops any step
     * that would leave that range.
     */
    private float linearScale = 1;

    /**
     * Reset and refilled by each getLinearMatrix call, so a reference obtained earlier reflects
     * whatever the latest call built.
     */
    private Matrix linearMatrix = new Matrix();

    private int coverColor;

    /**
     * Each animator cancels the other when it starts, so only one of them drives coverPaint's
     * alpha at a time.
     */
    private ValueAnimator dismissAnimation;
    private ValueAnimator showAnimation;

    /**
     * Alpha starts at 0 so nothing shows until the show animation runs; onDraw replaces its shader
     * on every frame.
     */
    private Paint coverPaint;

    /**
     * Holds only translation and uniform scale: the translation is the circle's centre in view
     * pixels and the scale multiplies the base radius.
     */
    private Matrix radialMatrix;

    private GestureDetector.OnGestureListener gestureListener;

    private GestureDetector gestureDetector;

    // set when a mode change shows the cover, so it is dismissed once the show animation ends
    private boolean showPending = false;

    /**
     * May be null; every call site checks before notifying.
     */
    private BlurCoverListener listener;

    /**
     * onCoverShow fires on every touch-down; onCoverDismiss fires when a fade-out starts,
     * including the automatic one after a mode change.
     */
    public interface BlurCoverListener {
        void onCoverShow();

        void onCoverDismiss();
    }

    public BlurCoverView(Context context) {
        this(context, null);
    }

    public BlurCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both animators look up each other and the listener through fields only when their callbacks
     * run, so the creation order here does not matter.
     */
    public BlurCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        coverColor = ContextCompat.getColor(context, R.color.do_rr0);
        dismissAnimation = getDismissCoverAnimation();
        showAnimation = getShowCoverAnimation();
        coverPaint = new Paint();
        coverPaint.setAntiAlias(true);
        coverPaint.setAlpha(0);
        setScaleType(ImageView.ScaleType.MATRIX);

        radialMatrix = new Matrix();

        gestureListener = getBlurGestureListener();
        gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
    }

    /**
     * Integer halves, e.g. a 1081 px wide view gives centerX 540.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
    }

    /**
     * Always returns true so this view keeps receiving the rest of the gesture. Pointer-down
     * reseeds angle, span and midpoint so that the first two-finger step measures from the new
     * finger rather than from stale values. Every event, these included, is then passed to the
     * gesture detector.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                Logger.debug(TAG, "ACTION_POINTER_DOWN event.count= " + event.getPointerCount());
                lastAngle = TouchGeometry.getRotation(event);
                pinchDistance = TouchGeometry.getSpan(event);
                TouchGeometry.setMidpoint(lastTouchCenter, event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                if (!dismissAnimation.isRunning()) {
                    dismissAnimation.start();
                }
                break;
            }
            default:
        }

        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * super.onDraw is never called, so only the cover is drawn, not any image set on this view.
     * Each shape is painted as one full-view rectangle on an offscreen layer, with the gradient
     * shader leaving the clear area.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (currentMode == TILT_SHIFT_MODE_NORMAL) {
            // do nothing
        } else if (currentMode == TILT_SHIFT_MODE_RADIAL) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            coverPaint.setShader(getRadialShader());
            canvas.drawRect(0, 0, getWidth(), getHeight(), coverPaint);
            canvas.restoreToCount(layer);
        } else if (currentMode == TILT_SHIFT_MODE_LINEAR) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            coverPaint.setShader(getLinearShader());
            canvas.drawRect(0, 0, getWidth(), getHeight(), coverPaint);
            canvas.restoreToCount(layer);
        }
    }

    /**
     * Maps the band segment (0,0)-(0,H) through the band matrix and runs the gradient along it, so
     * the band follows the rotation and spans the view across. Colour sits at both ends and clear
     * from 0.3 to 0.7, while CLAMP extends the cover colour beyond the ends. E.g. H 800, offset
     * (540,800), scale 1: the axis runs from y 800 to 1600 and is clear from y 1040 to 1360.
     */
    private Shader getLinearShader() {
        float[] shaderPoints = new float[]{
                0.0f, 0.0f,
                0.0f, getLinearBitmapOriginalHeight()
        };
        getLinearMatrix().mapPoints(shaderPoints);
        LinearGradient shader = new LinearGradient(
                shaderPoints[0], shaderPoints[1], shaderPoints[2], shaderPoints[3],
                new int[]{
                        coverColor,
                        Color.parseColor("#1affffff"),
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        Color.parseColor("#1affffff"),
                        coverColor
                },
                new float[]{
                        0.0f, 0.3f,
                        0.3f, 0.7f,
                        0.7f, 1.0f
                },
                Shader.TileMode.CLAMP);
        return shader;
    }

    /**
     * Translates first, then scales and rotates about the translated band's middle so that the
     * middle stays fixed. E.g. offset (540,800), H 800: the middle is (540,1200), and scale 2
     * moves the ends to y 400 and y 2000.
     */
    private Matrix getLinearMatrix() {
        linearMatrix.reset();
        linearMatrix.postTranslate(linearOffset.x, linearOffset.y);
        PointF centerPoint = getMatrixCenter(linearMatrix);
        linearMatrix.postScale(linearScale, linearScale, centerPoint.x, centerPoint.y);
        linearMatrix.postRotate(rotationAngle, centerPoint.x, centerPoint.y);
        return linearMatrix;
    }

    /**
     * The centre is the image of the origin, i.e. the matrix translation. The radius is a quarter
     * of the screen width, using integer halving, times the scale: screen width 1080 gives 270 ×
     * scale. The circle is clear out to 0.3 of the radius, then fades to the cover colour at the
     * edge, which CLAMP continues outward.
     */
    private Shader getRadialShader() {
        float[] shaderPoints = new float[]{0.0f, 0.0f};
        radialMatrix.mapPoints(shaderPoints);
        float shaderRadius = Math.abs(getRadialBitmapWidth() / 2 * getMatrixValue(radialMatrix, Matrix.MSCALE_Y));

        RadialGradient shader = new RadialGradient(
                shaderPoints[0], shaderPoints[1], shaderRadius,
                new int[]{
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        Color.parseColor("#1affffff"),
                        coverColor
                },
                new float[]{
                        0.0f, 0.3f,
                        0.3f, 1.0f
                },
                Shader.TileMode.CLAMP);
        return shader;
    }

    /**
     * Radial mode uses setTranslate, which also drops any earlier scale, to centre the circle.
     * Linear mode puts the band middle at the view centre but keeps the earlier linearScale and
     * rotationAngle. Setting showPending makes the show animation's end start the fade-out, e.g.
     * 1080x2400 with H 800 gives offset (540,800).
     */
    public void setCurrentMode(int mode) {
        currentMode = mode;

        if (currentMode == TILT_SHIFT_MODE_RADIAL) {
            radialMatrix.setTranslate(centerX,  centerY);
        } else if (currentMode == TILT_SHIFT_MODE_LINEAR) {
            linearOffset.x = centerX;
            linearOffset.y = centerY - getLinearBitmapOriginalHeight() / 2;
        }
        showPending = true;
        showAnimation.start();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * Replaces any earlier listener; passing null just stops notifications.
     */
    public void setApplyBlurEffectListener(BlurCoverListener listener) {
        this.listener = listener;
    }

    /**
     * 300 ms fade of alpha from 255 to 0 with acceleration; at the midpoint value 0.5, the alpha
     * is (int) 127.5 = 127.
     */
    private ValueAnimator getDismissCoverAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(1.f, 0.f).setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                coverPaint.setAlpha((int) (value * 0xff));
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public final void onAnimationStart(Animator animation) {
                // Stops a fade-in still running so both animators do not fight over the alpha.
                showAnimation.cancel();
                super.onAnimationStart(animation);
                if (listener != null) {
                    listener.onCoverDismiss();
                }
            }
        });

        return animator;
    }

    /**
     * 200 ms fade of alpha from 0 to 255; starting it cancels a running fade-out.
     */
    private ValueAnimator getShowCoverAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.f, 1.f).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                coverPaint.setAlpha((int) (value * 0xff));
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                dismissAnimation.cancel();
                super.onAnimationStart(animation);
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a show started by setCurrentMode is followed by a fade-out here, giving a
                // 200 ms in then 300 ms out flash; a touch-down clears the flag so the cover stays
                // until the finger lifts.
                if (showPending) {
                    showPending = false;
                    dismissAnimation.start();
                }
            }
        });

        return animator;
    }

    /**
     * Base circle diameter: half the screen width in whole pixels; radius code halves it again.
     */
    private int getRadialBitmapWidth() {
        return (ScreenUtils4.screenWidth / 2);
    }

    /**
     * Band length H: a third of the screen height in whole pixels, e.g. 2400 gives 800.
     */
    private int getLinearBitmapOriginalHeight() {
        return (ScreenUtils4.screenHeight / 3);
    }

    final class BlurGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Clearing showPending cancels the automatic fade-out of a mode-change flash. Returning
         * true lets the detector go on delivering scrolls for this gesture.
         */
        @Override
        public final boolean onDown(MotionEvent e) {
            if (showPending) {
                showPending = false;
            }
            if (!showAnimation.isRunning()) {
                showAnimation.start();
            }
            if (listener != null) {
                listener.onCoverShow();
            }
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if (e1 == null || e2 == null) {
                Logger.error(TAG, "e1 or e2 is null!");
                return false;
            }

            float currentTransX = 0f;
            float currentTransY = 0f;
            // With one pointer, the negated distances are the finger movement since the previous
            // event; with two, the midpoint travel since lastTouchCenter is used.
            if (e2.getPointerCount() < 2) {
                currentTransX = -distanceX;
                currentTransY = -distanceY;
            } else {
                PointF currentMiddle = new PointF();
                TouchGeometry.setMidpoint(currentMiddle, e2);
                currentTransX = currentMiddle.x - lastTouchCenter.x;
                currentTransY = currentMiddle.y - lastTouchCenter.y;
                lastTouchCenter = currentMiddle;
            }

            // The whole move is dropped when the new centre leaves 0..width or 0..height; y is
            // only tested once x passes. E.g. centre x 10 dragged by -20 gives -10, so neither
            // axis moves.
            if (currentMode == TILT_SHIFT_MODE_RADIAL) {
                float cx = getMatrixValue(radialMatrix, Matrix.MTRANS_X) + currentTransX;
                if (cx < 0 || cx > getWidth()) {
                    // outside x range
                } else {
                    float cy = getMatrixValue(radialMatrix, Matrix.MTRANS_Y) + currentTransY;
                    if (cy < 0 || cy > getHeight()) {
                        // outside y range
                    } else {
                        radialMatrix.postTranslate(currentTransX, currentTransY);
                    }
                }
            } else if (currentMode == TILT_SHIFT_MODE_LINEAR) {
                // The band middle after scaling and rotating equals the translated middle, since
                // both act about that point.
                PointF centerPoint = getMatrixCenter(getLinearMatrix());
                float cx = centerPoint.x + currentTransX;
                if (cx < 0 || cx > getWidth()) {
                    // outside x range
                } else {
                    float cy = centerPoint.y + currentTransY;
                    if (cy < 0 || cy > getHeight()) {
                        // outside y range
                    } else {
                        linearOffset.x += currentTransX;
                        linearOffset.y += currentTransY;
                    }
                }
            }

            if (e2.getPointerCount() >= 2) {
                // ready for pinch move scale
                float currentDistance = TouchGeometry.getSpan(e2);

                // pinchDistance is updated even when the step is blocked, so the next step
                // measures from the current span.
                float scaleAdd = currentDistance / pinchDistance;
                pinchDistance = currentDistance;

                if (currentMode == TILT_SHIFT_MODE_RADIAL) {

                    // The step is refused rather than clamped: scale 7.5 with ratio 1.1 would
                    // reach 8.25 > 8, so it stays 7.5. Scaling about the translation keeps the
                    // circle centre fixed.
                    float scale = getMatrixValue(radialMatrix, Matrix.MSCALE_Y) * scaleAdd;
                    if (scale > getMaxScale() || scale < getMinScale()) {
                        // can not zoom greater or less
                        Logger.info(TAG, "postScale radial block");
                    } else {
                        radialMatrix.postScale(scaleAdd, scaleAdd, getMatrixValue(radialMatrix, Matrix.MTRANS_X), getMatrixValue(radialMatrix, Matrix.MTRANS_Y));
                    }
                } else if (currentMode == TILT_SHIFT_MODE_LINEAR) {

                    float newScale = linearScale * scaleAdd;
                    if (newScale > getMaxScale() || newScale < getMinScale()) {
                        Logger.info(TAG, "postScale linear block");
                    } else {
                        linearScale = newScale;
                    }
                }
            }
            // Rotation applies only to the band; the radial matrix is never rotated, which keeps
            // its MSCALE_X and MSCALE_Y equal.
            if (e2.getPointerCount() >= 2 && currentMode == TILT_SHIFT_MODE_LINEAR) {
                // ready for pinch rotate
                float currentAngle = TouchGeometry.getRotation(e2);
                float angle = currentAngle - lastAngle;
                rotationAngle += angle;
                lastAngle = currentAngle;
            }
            invalidate();
            return false;
        }

    }

    private float getMaxScale() {
        return 8f;
    }

    private float getMinScale() {
        return 0.5f;
    }

    private GestureDetector.OnGestureListener getBlurGestureListener() {
        return new BlurGestureListener();
    }

    /**
     * Midpoint of the band ends mapped through the current band matrix, in view pixels.
     */
    public PointF getLinearCenterPoint() {
        PointF point = new PointF();
        float[] currentPoints = new float[]{
                0, 0,
                0, getLinearBitmapOriginalHeight()
        };
        getLinearMatrix().mapPoints(currentPoints);
        float currentX = (currentPoints[0] + currentPoints[2]) / 2;
        float currentY = (currentPoints[1] + currentPoints[3]) / 2;
        point.set(currentX, currentY);
        return point;
    }

    /**
     * Used on the partly built matrix inside getLinearMatrix as well as on the finished one.
     */
    private PointF getMatrixCenter(Matrix matrix) {
        PointF point = new PointF();
        float[] currentPoints = new float[]{
                0, 0,
                0, getLinearBitmapOriginalHeight()
        };
        matrix.mapPoints(currentPoints);
        float currentX = (currentPoints[0] + currentPoints[2]) / 2;
        float currentY = (currentPoints[1] + currentPoints[3]) / 2;
        point.set(currentX, currentY);
        return point;
    }

    /**
     * Length of the mapped band: for scale s and any rotation, sqrt(sx² + ky²) equals s, so the
     * result is s × H, e.g. 1.5 × 800 = 1200.
     */
    public float getLinearModeWidth() {
        float[] values = new float[9];
        getLinearMatrix().getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float skewY = values[Matrix.MSKEW_Y];

        return (float) Math.sqrt(scaleX * scaleX + skewY * skewY) * getLinearBitmapOriginalHeight();
    }

    /**
     * For rotation θ and positive scale, MSKEW_X is -s·sinθ and MSCALE_X is s·cosθ, so this
     * returns -θ in degrees, e.g. rotationAngle 30 gives -30.
     */
    public float getLinearModeAngle() {
        float[] values = new float[9];
        getLinearMatrix().getValues(values);

        return (float) (Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]) * 180 / Math.PI);
    }

    public PointF getRadialCenterPoint() {
        return new PointF(getMatrixValue(radialMatrix, Matrix.MTRANS_X), getMatrixValue(radialMatrix, Matrix.MTRANS_Y));
    }

    /**
     * Same radius as the shader uses, read from MSCALE_X, which equals MSCALE_Y because only
     * uniform scaling is applied.
     */
    public float getRadialRadius() {
        return getRadialBitmapWidth() / 2 * getMatrixValue(radialMatrix, Matrix.MSCALE_X);
    }

    /**
     * Overwrites the shared matrixValues buffer on each call; the returned float is copied out, so
     * nested calls in one expression are fine.
     */
    private float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Shifts the centre into crop coordinates and divides it by the crop size, so a centre inside
     * the crop gives 0..1. Radius and blur size are both 0.8 × radius over the shorter crop side.
     * E.g. radius 270, crop 1080x1440 at (0,240), centre (540,1200): circlePoint (0.5, 0.667) and
     * radius 0.2.
     */
    public final TiltShiftGroupFilter.TiltShiftParams getRadialCoverParams(RectF cropRect) {
        PointF pointF = getRadialCenterPoint();
        float[] pointArr = new float[]{pointF.x, pointF.y};

        Matrix matrix = new Matrix();

        matrix.setTranslate(-cropRect.left, -cropRect.top);

        matrix.mapPoints(pointArr);

        TiltShiftGroupFilter.TiltShiftParams params = new TiltShiftGroupFilter.TiltShiftParams();

        params.blurSize = getRadialRadius() * 0.8f / Math.min(cropRect.width(), cropRect.height());
        params.radius = getRadialRadius() * 0.8f / Math.min(cropRect.width(), cropRect.height());

        params.circlePoint = new PointF(pointArr[0] / cropRect.width(), pointArr[1] / cropRect.height());

        return params;
    }

    public final RotatableTiltShiftGroup.GroupParams getLinearCoverParams(RectF cropRect) {
        RotatableTiltShiftGroup.GroupParams groupParams;

        PointF pointF = getLinearCenterPoint();
        float[] pointArr = new float[]{pointF.x, pointF.y};

        Matrix matrix = new Matrix();

        matrix.setTranslate(-cropRect.left, -cropRect.top);

        matrix.mapPoints(pointArr);

        float baseRotation;

        // Rescales the tangent of the view angle by crop-to-view size, then negates it: a crop as
        // wide as the view with angle -30 gives angle 30. In the second branch, angle 0 makes the
        // division yield infinity, so baseRotation becomes 0.
        if (cropRect.width() < cropRect.height()) {
            double tan = Math.tan(getLinearModeAngle() * Math.PI / 180d);

            baseRotation = (float) (Math.atan((cropRect.width() * tan) / getWidth()) * 180 / Math.PI);
        } else {
            double tan = Math.tan(getLinearModeAngle() * Math.PI / 180d);
            baseRotation = (float) (Math.atan(getHeight() / (cropRect.height() / tan)) * 180 / Math.PI);
        }

        RotatableTiltShiftGroup.BlurParams params = new RotatableTiltShiftGroup.BlurParams();
        params.angle = -baseRotation;
        params.centerX = pointArr[0] / cropRect.width();
        params.centerY = pointArr[1] / cropRect.height();

        groupParams = new RotatableTiltShiftGroup.GroupParams();
        groupParams.circlePoint = new PointF(pointArr[0] / cropRect.width(), pointArr[1] / cropRect.height());

        // Band length over four crop heights, e.g. 800 / (4 × 1440) ≈ 0.139.
        groupParams.radius = getLinearModeWidth() / (cropRect.height() * 4);
        groupParams.blurSize = getLinearModeWidth() / (cropRect.height() * 4);

        groupParams.blurParams = params;
        return groupParams;
    }
}
