/*
 * Draws a custom view for a memory boost screen: a translucent filled circle with status text, a
 * rotating pie wedge, three concentric rotating ring arcs and an outer progress arc, all driven by
 * property animators. startScanAnimation loops a one-second scan pass until requestFinish sets the
 * flags read at the end of each pass, then either fades and shrinks the circle or ends directly.
 * startRingAnimations sizes its rings from pieBounds, so it must run after onSizeChanged has set
 * the bounds. Animator callbacks write shared angle, sweep and radius fields that onDraw reads,
 * and they report each stage's end through the Listener.
 */
package com.bridazo.test.module.memoryboost.normalboost.view;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.priledor.style.picscollage.EaseInterpolator;
import com.priledor.style.picscollage.R;

import java.util.ArrayList;
import java.util.List;

public class NormalBoostCircle extends View {

    private static final boolean legacyDevice = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

    /**
     * One stroke paint per ring, index 0 being the outermost and widest ring.
     */
    private Paint[] ringPaints = new Paint[3]; // 圆的环形画笔

    private Paint pieFillPaint;
    private Paint outerArcPaint;
    private RectF pieBounds = new RectF();

    /**
     * Current radius of the filled centre circle; the clean fade and the outer rise both shrink it
     * from its onSizeChanged value.
     */
    float radius;
    int circleSize;

    /**
     * Sweep of the outer arc, raised from 0 to 360 degrees once the rings finish.
     */
    float outerSweep;

    private String statusText;
    Paint textPaint;

    /**
     * Chooses the ending when a finish is requested: true fades the circle, false calls onCleanEnd
     * straight away.
     */
    private boolean cleanMode = true;

    Listener listener;
    private final int[] ringAlphas = new int[]{0xff, 0x99, 0x66, 0x32};//环形透明度
    private float[] ringStartAngles = new float[3];//环形角开始的位置
    private float[] ringSweeps = new float[3]; // 环形的弧长
    private RectF[] ringBounds = new RectF[3];//整个环的宽度 长度
    private RectF outerBounds = new RectF();
    /**
     * Start angle of the rotating pie wedge, not its sweep; the wedge's sweep is arcSweep.
     */
    private float pieSweep;
    private float arcSweep;
    /**
     * Read only when a scan pass ends, so a finish takes effect after the current pass rather than
     * at once.
     */
    private boolean finishRequested;
    /**
     * Kept so that detaching can stop the self-restarting scan loop.
     */
    private AnimatorSet scanSet;
    Paint fillPaint;

    /**
     * 各段动画结束时的回调
     */
    public static interface Listener {
        //颜色渐变动画结束
        public void onFadeEnd();

        //外圈弧动画结束
        public void onRiseEnd();

        //未进入清理模式时扫描结束
        public void onCleanEnd();

    }

    public NormalBoostCircle(Context context) {
        super(context);
        initPaints();
    }

    public NormalBoostCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public NormalBoostCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the request; the running scan set acts on it in its end callback.
     */
    public final void requestFinish(boolean clean) {
        finishRequested = true;
        cleanMode = clean;
    }

    /**
     * A finish requested before the scan starts keeps its clean flag; otherwise the clean ending
     * is the default.
     */
    public final void startScanAnimation() {
        if (!finishRequested) {
            cleanMode = true;
        }

        // Pulses the text alpha from 255 down to 51 and back over one pass.
        final ValueAnimator textAlpha = ValueAnimator.ofInt(0xff, 0x33, 0xff);
        textAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
               textPaint.setAlpha((Integer) animation.getAnimatedValue());
            }
        });
        textAlpha.setDuration(1000);

        final ValueAnimator pieSweepAnimator = ValueAnimator.ofFloat(0.f, 1.f);
        pieSweepAnimator.setDuration(1000);
        pieSweepAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f));
        pieSweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                final float percent = (Float) animation.getAnimatedValue();
                // Maps progress 0..1 to a start angle from -90 (twelve o'clock) to 270, one full
                // turn per pass; this listener also invalidates for the arc animators, which do
                // not.
                pieSweep = percent * 360.f + -90.f;
                invalidate();
            }
        });

        // Grows the wedge from 0 to 0.35 of a turn (126 degrees) in 363 ms, and the next animator
        // shrinks it back over the remaining 636 ms, so one pass lasts about a second.
        final ValueAnimator outerArcAnimator = ValueAnimator.ofFloat(0f, 0.35f);
        outerArcAnimator.setDuration(363);
        outerArcAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f));
        outerArcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float curSweep = (Float) animation.getAnimatedValue();
                arcSweep = curSweep * 360.f;
            }
        });

        final ValueAnimator outerArcDrawOverAnimator = ValueAnimator.ofFloat(0.35f, 0f);
        outerArcDrawOverAnimator.setStartDelay(363);
        outerArcDrawOverAnimator.setDuration(636);
        outerArcDrawOverAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f));
        outerArcDrawOverAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float curSweep = (Float) animation.getAnimatedValue();
                arcSweep = curSweep * 360.f;
            }
        });

        final AnimatorSet set = new AnimatorSet();
        scanSet = set;
        // All four animators start together; the shrink step waits through its own start delay.
        set.play(pieSweepAnimator).with(outerArcAnimator).with(outerArcDrawOverAnimator).with(textAlpha);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // The pass has ended; with a finish requested the wedge is reset and the listeners
                // are dropped before cancel so the cancel cannot re-enter this callback and
                // restart the loop.
                if (finishRequested) {
                    arcSweep = 0;
                    pieSweep = -90.f;
                    set.removeAllListeners();
                    set.cancel();
                    if(cleanMode) {
                        final float startR = radius;
                        final float endR = circleSize * 0.4f;
                        // Blends the fill from its colour (white at alpha 51, 0x33ffffff) towards
                        // 0x33000000 while fading the text out and shrinking the radius to 40% of
                        // circleSize, e.g. 250 to 200 for a 500 px circle.
                        final ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fillPaint.getColor(), 0x33000000);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public final void onAnimationUpdate(ValueAnimator animation) {
                                float fraction = animation.getAnimatedFraction();
                                fillPaint.setColor((Integer) animation.getAnimatedValue());
                                textPaint.setAlpha((int) ((1 - fraction) * 255));
                                radius = startR - (startR - endR) * fraction;
                                invalidate();
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public final void onAnimationEnd(Animator animation) {
                                // listener is called without a null check, so it must be set
                                // before any stage can end.
                                listener.onFadeEnd();
                            }
                        });
                        animator.setDuration(250);
                        animator.start();
                    }else {
                        listener.onCleanEnd();
                    }
                } else {
                    // No finish yet: the same set replays after 50 ms, giving an endless scan
                    // until requestFinish.
                    set.setStartDelay(50);
                    set.start();
                }
            }
        });
        set.start();
    }

    public final void startRingAnimations(long duration, final int rounds) {
        // Ring 0 extends pieBounds outward by 2.4% of circleSize and each later ring is inset by
        // 4% from the one before; for circleSize 500, ring 0 is (-12,-12,512,512), ring 1 is
        // (8,8,492,492) and ring 2 is (28,28,472,472).
        final float diff = circleSize * 0.04f;
        float border = circleSize * 0.024f;
        for (int i = 0; i < 3; i++) {
            float left, top, right, bottom;
            if (i == 0) {
                left = pieBounds.left - border;
                top = pieBounds.top - border;
                right = pieBounds.right + border;
                bottom = pieBounds.bottom + border;
            } else {
                left = ringBounds[i - 1].left + diff;
                top = ringBounds[i - 1].top + diff;
                right = ringBounds[i - 1].right - diff;
                bottom = ringBounds[i - 1].bottom - diff;
            }
            ringBounds[i].set(left, top, right, bottom);
        }
        final float maxSweep = 200.f;
        List<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ringPaints[i].setAlpha(ringAlphas[i]);
            final int finalI = i;
            // One-element array so the anonymous listener can record, once, the fraction at which
            // shrinking began.
            final float[] endRisingFraction = {-1f};
            final ValueAnimator animator = ValueAnimator.ofFloat(0.f, rounds * 360.f + -90.f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    // Only the animated fraction is read; the start angle turns rounds full
                    // circles from -90 degrees.
                    ringStartAngles[finalI] = fraction * 360.f * rounds + -90.f;
                    // The sweep grows to 200 degrees over the first 1/rounds of progress, holds,
                    // then shrinks to 0 over the last 1/rounds; with rounds 3, fraction 0.2 gives
                    // 0.2*200*3 = 120 and fraction 0.5 gives 200.
                    if (fraction <= 1f / rounds) {
                        ringSweeps[finalI] = fraction * maxSweep * rounds;
                    } else if (fraction <= (rounds - 1f) / rounds) {
                        ringSweeps[finalI] = maxSweep;
                    } else {
                        if (endRisingFraction[0] == -1) {
                            endRisingFraction[0] = fraction;
                        }
                        // Scales linearly from the first shrinking frame down to 0 at fraction 1,
                        // so the drop starts from 200 even if that frame landed past the exact
                        // boundary.
                        ringSweeps[finalI] = maxSweep * (1 - fraction) / (1 - endRisingFraction[0]);
                    }
                    invalidate();
                }
            });
            // Delays are 120, 60 and 0 ms for rings 0, 1 and 2, so the inner ring leads and ring 0
            // finishes last.
            animator.setDuration(duration).setStartDelay((3 - i - 1) * 60);
            animators.add(animator);
        }
        for (ValueAnimator animator : animators) {
            animator.start();
        }
        // Ring 0 ends last, so its end starts the final stage; attaching the listener after start
        // still works because the end comes later.
        animators.get(0).addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                final float startR = radius;
                final ValueAnimator outerAnimator = ValueAnimator.ofFloat(0f, 1f);
                outerAnimator.setInterpolator(new EaseInterpolator());
                outerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = animation.getAnimatedFraction();
                        // Shrinks the centre circle to nothing while the outer arc closes a full
                        // turn, then reports onRiseEnd.
                        radius = startR * (1 - fraction);
                        outerSweep = 0f + fraction * 360f;
                        invalidate();
                    }
                });
                outerAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        listener.onRiseEnd();
                    }
                });
                outerAnimator.setDuration(500);
                outerAnimator.start();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Listeners go first so the cancel does not fire the loop-restarting end callback on a
        // detached view.
        if (scanSet != null) {
            scanSet.removeAllListeners();
            scanSet.cancel();
            scanSet = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes whatever the spec mode, so the view fills the space it is given.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arcs use a square of side min(w, h) anchored at the top-left; the border is taken
        // from the width.
        circleSize = Math.min(w, h);
        float border = w * 0.016f;
        pieBounds.set(0, 0, circleSize, circleSize);
        outerBounds.set(border, border, circleSize - border, circleSize - border);

        // Integer division, so an odd size rounds down (301 gives 150).
        radius = circleSize / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the text horizontally; ascent is negative, so subtracting half of it lowers the
        // baseline to centre the glyphs vertically.
        canvas.drawText(statusText, getWidth() / 2 - textPaint.measureText(statusText) / 2, getHeight() / 2 - textPaint.getFontMetrics().ascent / 2,
                textPaint);
       // The circle is centred on the view while the arcs sit in the top-left square, so the two
       // line up only when the view is square.
       canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, fillPaint);
        // Drawn with useCenter true, so the arc fills as a pie wedge starting at pieSweep.
        canvas.drawArc(pieBounds, pieSweep, arcSweep, true, pieFillPaint);
        for (int i = 0; i < 3; i++) {
            canvas.drawArc(ringBounds[i], ringStartAngles[i], ringSweeps[i], false, ringPaints[i]);
        }
        canvas.drawArc(outerBounds, -90.f, outerSweep, false, outerArcPaint);
    }

    /**
     * Called from every constructor, so resources and paints exist before any size or draw
     * callback.
     */
    private void initPaints() {
        statusText = getResources().getString(R.string.memory_text_info_down_scanning);
        final float arcWidth = getResources().getDimension(R.dimen.memory_clean_circle_arc_width);
        final float arcDiff = getResources().getDimension(R.dimen.memory_clean_circle_arc_diff);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xffffffff);
        fillPaint.setAlpha((int) (0.2f * 255));
        fillPaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setColor(0xffffffff);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.memory_scan_circle_text_scanning));

        pieFillPaint = new Paint();
        pieFillPaint.setStyle(Paint.Style.FILL);
        pieFillPaint.setColor(0xffffffff);
        pieFillPaint.setAlpha((int) (0.2f * 255));
        pieFillPaint.setAntiAlias(true);

        for (int i = 0; i < 3; i++) {
            ringPaints[i] = new Paint();
            ringPaints[i].setStyle(Paint.Style.STROKE);
            // Each inner ring is thinner by arcDiff than the ring outside it.
            ringPaints[i].setStrokeWidth(arcWidth - i * arcDiff);
            ringPaints[i].setColor(0xffffffff);
            ringPaints[i].setAlpha(ringAlphas[i]);
            // Rings start at twelve o'clock with no sweep, so nothing shows until
            // startRingAnimations runs.
            ringStartAngles[i] = -90.f;
            ringSweeps[i] = 0.f;
            ringBounds[i] = new RectF();
        }
        outerArcPaint = new Paint();
        outerArcPaint.setStyle(Paint.Style.STROKE);
        outerArcPaint.setColor(0xffffffff);
        outerArcPaint.setAntiAlias(true);
        outerArcPaint.setStrokeWidth(arcWidth);
    }

}
