/*
 * Animates a battery scan: a translucent disc with a diagonal shadow, a wedge sweeping round it
 * with a hole cleared at its centre, and an outer ring that pulses once per scan round. onDraw
 * reads fields such as radius, ringStrokeWidth, ringAlpha, startAngle and sweepAngle, which the
 * nested animator listeners write before calling invalidate. A scan begins when a ScanRoundStarter
 * runs. It builds a one-second AnimatorSet whose start triggers startPulse and whose end, 50 ms
 * later, either replays the set or, once setIsScanDone(true) has been called, runs a closing
 * full-circle rotation and notifies the ScanListener. The stopped flag is checked at these steps
 * to halt further animation.
 */
package com.bridazo.test.module.batterysaver.view;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.SweepInterpolator;

public class BatteryScanView extends View {
    private Paint sweepPaint;
    private Paint ringPaint;
    private Paint fillPaint;
    private Paint clearPaint;
    private Paint shadowPaint;
    private RectF arcRect = new RectF();
    private Path path = new Path();
    /**
     * Half the view height, set in onSizeChanged; each pulse grows the ring from this radius to
     * 1.25 times it.
     */
    float baseRadius;
    /**
     * Peak ring stroke width, reached at the middle of each pulse.
     */
    float maxStrokeWidth;
    public float radius;
    public float ringStrokeWidth;
    /**
     * 80 while a pulse runs; PulseEndListener sets it to 0 so the ring disappears between pulses.
     */
    public int ringAlpha;
    /**
     * Angle in degrees where the wedge begins; -90 is the top of the circle, because Canvas
     * measures 0 degrees at three o'clock and turns clockwise.
     */
    public float startAngle;
    /**
     * Wedge size in degrees; a value that rounds to 0 makes onDraw collapse the arc rectangle so
     * that nothing is drawn.
     */
    public float sweepAngle;
    /**
     * Replaced on each ScanRoundStarter run and restarted unchanged by ScanRoundListener for every
     * further round.
     */
    public AnimatorSet animatorSet;
    private Xfermode srcAtopMode;
    private Xfermode clearMode;
    /**
     * Read only when a round ends, so after setIsScanDone(true) the current round still finishes
     * before the closing rotation begins.
     */
    public boolean scanDone;
    /**
     * Checked before a pulse, before a new round and before the closing rotation; within this
     * class it is only ever set to false, by ScanRoundStarter.
     */
    public boolean stopped;
    public ScanListener listener;
    public ValueAnimator pulseAnimator;
    public ValueAnimator rotateAnimator;

    public BatteryScanView(Context context) {
        super(context);
        // The three constructors repeat the same setup, so a change here must be made in all of
        // them.
        this.maxStrokeWidth = this.getContext().getResources().getDimension(AppResources3.DimenRes.cpu_scan_circle_width);
        this.ringAlpha = 80;
        this.srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        this.clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.scanDone = false;
        this.stopped = false;
        this.initPaints();
    }

    public BatteryScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxStrokeWidth = this.getContext().getResources().getDimension(AppResources3.DimenRes.cpu_scan_circle_width);
        this.ringAlpha = 80;
        this.srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        this.clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.scanDone = false;
        this.stopped = false;
        this.initPaints();
    }

    public BatteryScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.maxStrokeWidth = this.getContext().getResources().getDimension(AppResources3.DimenRes.cpu_scan_circle_width);
        this.ringAlpha = 80;
        this.srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        this.clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.scanDone = false;
        this.stopped = false;
        this.initPaints();
    }

    private void initPaints() {
        this.sweepPaint = new Paint(1);
        this.ringPaint = new Paint(1);
        this.ringPaint.setColor(this.getResources().getColor(AppResources3.ColorRes.white_30_transparent));
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.fillPaint = new Paint(1);
        this.fillPaint.setColor(this.getResources().getColor(AppResources3.ColorRes.white_20_transparent));
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.clearPaint = new Paint(1);
        this.clearPaint.setStyle(Paint.Style.FILL);
        // The colour of the clearing paint has no visible effect, since CLEAR zeroes the covered
        // destination pixels whatever the source colour.
        this.clearPaint.setColor(this.getContext().getResources().getColor(AppResources3.ColorRes.black_60_transparent));
        this.clearPaint.setXfermode(this.clearMode);
        this.shadowPaint = new Paint(1);
        this.shadowPaint.setStyle(Paint.Style.FILL);
        this.shadowPaint.setColor(this.getContext().getResources().getColor(AppResources3.ColorRes.black_30_transparent));
        this.shadowPaint.setXfermode(this.srcAtopMode);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All ring and sweep drawing below uses coordinates centred on the view.
        canvas.translate((float)(this.getWidth() / 2), (float)(this.getHeight() / 2));
        // Pulsing outer ring
        this.ringPaint.setStrokeWidth(this.ringStrokeWidth);
        this.ringPaint.setAlpha(this.ringAlpha);
        // The ring is drawn directly on the canvas before any layer, so the disc layer does not
        // clip it and the CLEAR below does not touch it.
        canvas.drawCircle(0.0F, 0.0F, this.radius, this.ringPaint);
        // First layer, holding the disc and its shadow, so SRC_ATOP confines the shadow to the
        // disc.
        canvas.saveLayer((float)(-this.getWidth() / 2), (float)(-this.getHeight() / 2), (float)(this.getWidth() / 2), (float)(this.getHeight() / 2), (Paint)null, 31);
        canvas.drawCircle(0.0F, 0.0F, (float)(this.getHeight() / 2), this.fillPaint);
        // Translated back to the top-left origin because the shadow path is expressed in fractions
        // of the view's width and height, as in BatteryCleanView.
        canvas.translate((float)(-this.getWidth() / 2), (float)(-this.getHeight() / 2));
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
        canvas.translate((float)(this.getWidth() / 2), (float)(this.getHeight() / 2));
        // A second, nested layer for the wedge alone, so the CLEAR rectangle below erases only
        // wedge pixels and leaves the disc and shadow intact.
        int saveCount = canvas.saveLayer((float)(-this.getWidth() / 2), (float)(-this.getHeight() / 2), (float)(this.getWidth() / 2), (float)(this.getHeight() / 2), (Paint)null, 31);

        // Example: a sweepAngle of 0.4 rounds to 0 and the arc rectangle becomes empty; 126 (0.35
        // of a turn) gives a square with the disc's radius.
        if (Math.round(this.sweepAngle) == 0) {
            this.arcRect.set(0.0F, 0.0F, 0.0F, 0.0F);
        }
        else {
            this.arcRect.set((float) (-this.getHeight() / 2), (float) (-this.getHeight() / 2), (float) (this.getHeight() / 2), (float) (this.getHeight() / 2));
        }


        this.sweepPaint.setColor(this.getResources().getColor(AppResources3.ColorRes.white_30_transparent));
        this.sweepPaint.setStyle(Paint.Style.FILL);
        canvas.drawArc(this.arcRect, this.startAngle, this.sweepAngle, true, this.sweepPaint);
        // Clears a rectangle in the middle of the sweep
        this.arcRect.set((float)(-this.getHeight()) * 0.5F * 0.22F, (float)(-this.getHeight()) * 0.5F * 0.3F, (float)this.getHeight() * 0.5F * 0.22F, (float)this.getHeight() * 0.5F * 0.3F);
        this.sweepPaint.setStyle(Paint.Style.FILL);
        this.sweepPaint.setColor(this.getContext().getResources().getColor(AppResources3.ColorRes.black_60_transparent));
        this.sweepPaint.setXfermode(this.clearMode);
        canvas.drawRect(this.arcRect, this.sweepPaint);
        // restoreToCount composites the wedge layer onto the disc layer, then restore composites
        // that layer onto the canvas; each call pops one save, so the order matters.
        canvas.restoreToCount(saveCount);
        canvas.restore();
        // sweepPaint is reused every frame; without clearing the transfer mode, the next frame's
        // arc would also be drawn in CLEAR mode and erase itself.
        this.sweepPaint.setXfermode((Xfermode)null);
    }

    @Override
    public void invalidate() {
        super.invalidate();

        try {
            // Before KitKat the grandparent view is also invalidated; a missing or non-View parent
            // throws, and the exception is caught and printed.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                ((View)this.getParent().getParent()).invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Integer division: a height of 201 gives 100.
        this.baseRadius = (float)(height / 2);
    }

    public void setIsScanDone(boolean scanDone) {
        this.scanDone = scanDone;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    // Restarts the ring pulse, creating its animator on first use
    static void startPulse(BatteryScanView view) {
        // Makes the ring visible again after PulseEndListener hid it at the end of the previous
        // pulse.
        view.ringAlpha = 80;
        if(view.pulseAnimator != null) {
            // Calling cancel and then start replays the existing animator from 0 and reuses its
            // listeners instead of adding new ones each round.
            view.pulseAnimator.cancel();
            view.pulseAnimator.start();
        } else {
            view.pulseAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            view.pulseAnimator.setDuration(1000L);
            view.pulseAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
            view.pulseAnimator.addUpdateListener(new PulseUpdater(view));
            view.pulseAnimator.addListener(new PulseEndListener(view));
            view.pulseAnimator.start();
        }
    }

    public interface ScanListener {
        void onScanFinished();

        void onScanStarted();
    }

    /**
     * Runnable that begins a scan; it can be posted or run directly, and each run builds a new
     * AnimatorSet.
     */
    public static final class ScanRoundStarter implements Runnable {
        final BatteryScanView scanView;

        public ScanRoundStarter(BatteryScanView scanView) {
            this.scanView = scanView;
        }

        @Override
        public final void run() {
            // Clearing stopped first means that running this again resumes scanning after a stop.
            this.scanView.stopped = false;
            if(!this.scanView.stopped) {
                // The sweep grows to 0.35 of a turn and shrinks back while the progress runs
                ValueAnimator progressAnimator;
                (progressAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F})).setDuration(1000L);
                progressAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
                progressAnimator.addUpdateListener(new StartAngleUpdater(this.scanView));
                ValueAnimator sweepInAnimator;
                (sweepInAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 0.35F})).setDuration(363L);
                sweepInAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
                sweepInAnimator.addUpdateListener(new SweepGrowUpdater(this.scanView));
                ValueAnimator sweepOutAnimator;
                (sweepOutAnimator = ValueAnimator.ofFloat(new float[]{0.35F, 0.0F})).setStartDelay(363L);
                sweepOutAnimator.setDuration(637L);
                sweepOutAnimator.setInterpolator(PathInterpolatorCompat.create(0.33F, 0.0F, 0.67F, 1.0F));
                sweepOutAnimator.addUpdateListener(new SweepShrinkUpdater(this.scanView));
                this.scanView.animatorSet = new AnimatorSet();
                // All three run together on a 1000 ms timeline: the sweep grows over the first 363
                // ms, and the shrink starts at 363 ms and lasts 637 ms, so it ends together with
                // the start-angle animation at 1000 ms.
                this.scanView.animatorSet.play(progressAnimator).with(sweepInAnimator).with(sweepOutAnimator);
                this.scanView.animatorSet.addListener(new ScanRoundListener(this.scanView));
                this.scanView.animatorSet.start();
            }

        }
    }

    /**
     * Turns the sweep once around during a scan round: 0.25 of the round puts its start at 0 degrees.
     */
    private static final class StartAngleUpdater implements ValueAnimator.AnimatorUpdateListener {
        final BatteryScanView scanView;

        StartAngleUpdater(BatteryScanView scanView) {
            this.scanView = scanView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator) {
            float value = ((Float)animator.getAnimatedValue()).floatValue();
            // Example: 0 gives -90 (top), 0.5 gives 90 (bottom), and 1 gives 270, which is the top
            // again.
            this.scanView.startAngle = 360.0F * value - 90.0F;
            this.scanView.invalidate();
        }
    }

    private static final class SweepGrowUpdater implements ValueAnimator.AnimatorUpdateListener {
        final BatteryScanView scanView;

        SweepGrowUpdater(BatteryScanView scanView) {
            this.scanView = scanView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator) {
            float value = ((Float)animator.getAnimatedValue()).floatValue();
            // A value of 0.35 gives the peak wedge of 126 degrees.
            this.scanView.sweepAngle = 360.0F * value;
            this.scanView.invalidate();
        }
    }

    private static final class SweepShrinkUpdater implements ValueAnimator.AnimatorUpdateListener {
        final BatteryScanView scanView;

        SweepShrinkUpdater(BatteryScanView scanView) {
            this.scanView = scanView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator) {
            float value = ((Float)animator.getAnimatedValue()).floatValue();
            // Writes the same field as SweepGrowUpdater; the shrink's start delay equals the
            // grow's duration, so the shrink takes over as the grow ends.
            this.scanView.sweepAngle = 360.0F * value;
            this.scanView.invalidate();
        }
    }

    private static final class ScanRoundListener extends AnimatorListenerAdapter {
        final BatteryScanView scanView;

        ScanRoundListener(BatteryScanView scanView) {
            this.scanView = scanView;
        }

        @Override
        public final void onAnimationStart(Animator animator) {
            // The AnimatorSet fires this on every start, including the replays from
            // onAnimationEnd, so each round gets one ring pulse.
            if(!this.scanView.stopped) {
                BatteryScanView.startPulse(this.scanView);
            }

        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            if(!this.scanView.stopped) {
                // Either finish with a full rotation or run another scan round
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if(scanView.scanDone) {
                            if(!scanView.stopped) {
                                // startAngle stays at the top while the rotation grows sweepAngle
                                // from 0 to 360, filling the disc clockwise from twelve o'clock.
                                ScanRoundListener.this.scanView.startAngle = -90.0F;
                                ScanRoundListener.this.scanView.rotateAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 360.0F});
                                ScanRoundListener.this.scanView.rotateAnimator.setDuration(1000L);
                                ScanRoundListener.this.scanView.rotateAnimator.setInterpolator(new SweepInterpolator());
                                ScanRoundListener.this.scanView.rotateAnimator.addUpdateListener(new RotateSweepUpdater(ScanRoundListener.this.scanView));
                                ScanRoundListener.this.scanView.rotateAnimator.addListener(new RotateStartListener(ScanRoundListener.this.scanView));
                                ScanRoundListener.this.scanView.rotateAnimator.start();
                            }

                            // Called whether or not stopped is set, after the rotation, if any,
                            // has been started.
                            if(scanView.listener != null) {
                                scanView.listener.onScanFinished();
                            }
                        } else {
                            if(!scanView.stopped) {
                                // Replays the same set with its three animators and listeners; the
                                // replay fires onAnimationStart and so another pulse.
                                scanView.animatorSet.start();
                            }

                        }
                    }
                }, 50L);
            }

        }
    }

    private static final class PulseUpdater implements ValueAnimator.AnimatorUpdateListener {
        final BatteryScanView scanView;

        PulseUpdater(BatteryScanView scanView) {
            this.scanView = scanView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator) {
            float progress = ((Float)animator.getAnimatedValue()).floatValue();
            // Example: baseRadius 100 and progress 0.5 give radius 112.5; progress 1 gives 125.
            this.scanView.radius = this.scanView.baseRadius * progress * 0.25F + this.scanView.baseRadius;
            // Stroke widens during the first half and narrows during the second
            if((double)progress <= 0.5D) {
                // At progress 0.25 the stroke is half of maxStrokeWidth, at 0.5 it is the full
                // width, at 0.75 it is half again, and it returns to 0 at 1.
                this.scanView.ringStrokeWidth = this.scanView.maxStrokeWidth * 2.0F * progress;
            } else {
                this.scanView.ringStrokeWidth = this.scanView.maxStrokeWidth - this.scanView.maxStrokeWidth * 2.0F * (progress - 0.5F);
            }

            this.scanView.invalidate();
        }
    }

    private static final class PulseEndListener extends AnimatorListenerAdapter {
        final BatteryScanView scanView;

        PulseEndListener(BatteryScanView scanView) {
            this.scanView = scanView;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            // Hides the ring after each pulse until startPulse resets the alpha.
            this.scanView.ringAlpha = 0;
            this.scanView.invalidate();
        }
    }

    private static final class RotateSweepUpdater implements ValueAnimator.AnimatorUpdateListener {
        final BatteryScanView scanView;

        RotateSweepUpdater(BatteryScanView scanView) {
            this.scanView = scanView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator) {
            // Unlike the round updaters, this animator's value is already in degrees.
            this.scanView.sweepAngle = ((Float)animator.getAnimatedValue()).floatValue();
            this.scanView.invalidate();
        }
    }

    /**
     * Tells the listener when the closing full rotation starts.
     */
    private static final class RotateStartListener extends AnimatorListenerAdapter {
        final BatteryScanView scanView;

        RotateStartListener(BatteryScanView scanView) {
            this.scanView = scanView;
        }

        @Override
        public final void onAnimationStart(Animator animator) {
            if(this.scanView.listener != null) {
                this.scanView.listener.onScanStarted();
            }

        }
    }
}
