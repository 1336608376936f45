/*
 * Plays a two-phase scan effect on one circle. Running ScanStarter animates a pie sector that
 * turns a full circle while its width grows to 126 degrees and shrinks back. As that set starts, a
 * second animator widens and then thins a ring outline that moves outward. Fifty milliseconds
 * after the set ends, a 0-to-360 sweep from twelve o'clock runs; the listener gets onScanFinished
 * as it starts and onScanReset when it ends. The animators write package fields such as
 * startAngle, sweepAngle, currentRadius and strokeWidth, and onDraw paints from them.
 */
package com.bridazo.test.module.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Handler;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.SweepInterpolator;

public class CpuScanView extends View {
	private RectF bounds = new RectF();;
	float startAngle;
	float sweepAngle;
	float currentRadius;
	/**
	 * Half the view height, set in onSizeChanged; the ring expands outward from this radius.
	 */
	float maxRadius;
	float strokeWidth;
	float circleWidth = getContext().getResources().getDimension(AppResources3.DimenRes.cpu_scan_circle_width);
	ScanListener listener;
	/**
	 * Alpha for the ring outline, 80 of 255 until the ring expansion ends and sets it to 0.
	 */
	int alpha = 80;
	private Paint paint;
	private Xfermode srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
	private Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	private Paint outlinePaint;
	private Paint innerPaint;
	private Paint maskPaint;
	private Paint shadowPaint;


	public CpuScanView(Context context) {
		super(context);
		initPaints();
	}

	public CpuScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CpuScanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outlinePaint.setColor(getResources().getColor(AppResources3.ColorRes.white_30_transparent));
		outlinePaint.setStyle(Paint.Style.STROKE);

		innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerPaint.setColor(getResources().getColor(AppResources3.ColorRes.white_20_transparent));
		innerPaint.setStyle(Paint.Style.FILL);

		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setColor(getContext().getResources().getColor(AppResources3.ColorRes.black_60_transparent));
		maskPaint.setXfermode(clearMode);

		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setColor(getContext().getResources().getColor(AppResources3.ColorRes.black_30_transparent));
		shadowPaint.setXfermode(srcAtopMode);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(getWidth() / 2, getHeight() / 2);
		// setAlpha after the color set in initPaints replaces that color's own alpha with the
		// current field value.
		outlinePaint.setStrokeWidth(strokeWidth);
		outlinePaint.setAlpha(alpha);
		canvas.drawCircle(0, 0, currentRadius, outlinePaint);

		// First layer: a faint disc with a centered square hole and a 45 degree band clipped to
		// the disc, the same shape CpuCleanView draws.
		int saveLayer = canvas.saveLayer(-getWidth() / 2, -getHeight() / 2, getWidth() / 2, getHeight() / 2, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawCircle(0, 0, getHeight() / 2, innerPaint);

		bounds.set(
				-getHeight() * 0.5f * 0.41f
				, -getHeight() * 0.5f * 0.41f
				, getHeight() * 0.5f * 0.41f
				, getHeight() * 0.5f * 0.41f
		);
		// maskPaint uses CLEAR, so its color has no effect; the square's half-side is 0.205 ×
		// height.
		canvas.drawRect(bounds, maskPaint);

		bounds.set(
				0
				, - getHeight() * 0.5f * 1.4f * 0.43f
				, getHeight() * 0.5f * 1.4f
				, getHeight() * 0.5f * 1.4f * 0.43f
		);
		canvas.rotate(45);
		canvas.drawRect(bounds, shadowPaint);
		// Restoring the layer also undoes the 45 degree rotation, so the sector layer below is
		// drawn unrotated.
		canvas.restoreToCount(saveLayer);

		saveLayer = canvas.saveLayer(-getWidth() / 2, -getHeight() / 2, getWidth() / 2, getHeight() / 2, null, Canvas.ALL_SAVE_FLAG);

		// no scan sector while the sweep rounds to zero
		if (Math.round(sweepAngle) == 0) {
			bounds.set(0, 0, 0, 0);
		} else {
			bounds.set(-getHeight() / 2, -getHeight() / 2, getHeight() / 2, getHeight() / 2);
		}
		paint.setColor(getResources().getColor(AppResources3.ColorRes.white_30_transparent));
		paint.setStyle(Paint.Style.FILL);
		// Pie slice, with useCenter true, from startAngle clockwise through sweepAngle; because of
		// Math.round, a sweep under 0.5 degrees already counts as zero and gets the empty rect.
		canvas.drawArc(bounds, startAngle, sweepAngle, true, paint);
		bounds.set(
				-getHeight() * 0.5f * 0.41f
				, -getHeight() * 0.5f * 0.41f
				, getHeight() * 0.5f * 0.41f
				, getHeight() * 0.5f * 0.41f
		);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getContext().getResources().getColor(AppResources3.ColorRes.black_60_transparent));
		paint.setXfermode(clearMode);
		// Cuts the center square out of the sector so the sector never covers the hole.
		canvas.drawRect(bounds, paint);

		canvas.restoreToCount(saveLayer);
		// Reset because paint is reused on the next frame, where its xfermode would otherwise
		// start as CLEAR.
		paint.setXfermode(null);
		((ViewGroup) getParent().getParent()).invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division: a height of 301 gives 150.
		maxRadius = h / 2;
	}

	public void setCpuScanViewListener(ScanListener listener) {
		this.listener = listener;
	}

	public interface ScanListener {
		void onScanReset();

		void onScanFinished();
	}

	public static final class ScanStarter implements Runnable {
		final CpuScanView view;

		public ScanStarter(CpuScanView view) {
			this.view = view;
		}

		@Override
		public final void run() {
			// All three run together for 1000 ms: sweepShrinkAnimator's 363 ms delay plus 637 ms ends with
			// startAngleAnimator.
			ValueAnimator startAngleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			startAngleAnimator.setDuration(1000);
			// Cubic Bezier easing with control points (0.33, 0) and (0.67, 1), slow at both ends;
			// the other two animators of the set use the same curve.
			startAngleAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f));
			startAngleAnimator.addUpdateListener(new StartAngleUpdater(view));

			// Rises to 0.35 in the first 363 ms, then sweepShrinkAnimator brings the value back to 0.
			ValueAnimator sweepGrowAnimator = ValueAnimator.ofFloat(0.0f, 0.35f);
			sweepGrowAnimator.setDuration(363);
			sweepGrowAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f));
			sweepGrowAnimator.addUpdateListener(new SweepGrowUpdater(view));

			ValueAnimator sweepShrinkAnimator = ValueAnimator.ofFloat(0.35f, 0.0f);
			sweepShrinkAnimator.setStartDelay(363);
			sweepShrinkAnimator.setDuration(637);
			sweepShrinkAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f));
			sweepShrinkAnimator.addUpdateListener(new SweepShrinkUpdater(view));

			AnimatorSet showAnimatorSet = new AnimatorSet();
			// with() starts all three at once; only the start delay keeps the shrink from
			// overlapping the grow.
			showAnimatorSet.play(startAngleAnimator).with(sweepGrowAnimator).with(sweepShrinkAnimator);
			showAnimatorSet.addListener(new ShowAnimationListener(view));
			showAnimatorSet.start();
		}
	}

	/**
	 * Turns the sweep once around during a scan round: 0.25 of the round puts its start at 0 degrees.
	 */
	private static final class StartAngleUpdater implements ValueAnimator.AnimatorUpdateListener {
		final CpuScanView scanView;

		StartAngleUpdater(CpuScanView scanView) {
			this.scanView = scanView;
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator animator) {
			float value = ((Float)animator.getAnimatedValue()).floatValue();
			// Maps 0..1 to −90..270 degrees; 0.5 puts the start at 90 degrees.
			this.scanView.startAngle = 360.0F * value - 90.0F;
			this.scanView.invalidate();
		}
	}

	private static final class SweepGrowUpdater implements ValueAnimator.AnimatorUpdateListener {
		final CpuScanView scanView;

		SweepGrowUpdater(CpuScanView scanView) {
			this.scanView = scanView;
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator animator) {
			float value = ((Float)animator.getAnimatedValue()).floatValue();
			// At the peak of 0.35 the sector spans 126 degrees.
			this.scanView.sweepAngle = 360.0F * value;
			this.scanView.invalidate();
		}
	}

	private static final class SweepShrinkUpdater implements ValueAnimator.AnimatorUpdateListener {
		final CpuScanView scanView;

		SweepShrinkUpdater(CpuScanView scanView) {
			this.scanView = scanView;
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator animator) {
			float value = ((Float)animator.getAnimatedValue()).floatValue();
			this.scanView.sweepAngle = 360.0F * value;
			this.scanView.invalidate();
		}
	}

	private static final class ShowAnimationListener extends AnimatorListenerAdapter {
		final CpuScanView view;

		ShowAnimationListener(CpuScanView view) {
			this.view = view;
		}

		@Override
		public final void onAnimationStart(Animator animation) {
			// Ring expansion runs alongside the show set, also for 1000 ms, because it starts as
			// soon as the set does.
			ValueAnimator valueAnimatorHide = ValueAnimator.ofFloat(0.0f, 1.0f);
			valueAnimatorHide.setDuration(1000);
			valueAnimatorHide.setInterpolator(PathInterpolatorCompat.create(0.33f, 0.0f, 0.67f, 1.0f));
			valueAnimatorHide.addUpdateListener(new RingExpansionUpdater(view));
			valueAnimatorHide.addListener(new RingExpansionEndListener(view));
			valueAnimatorHide.start();
		}

		@Override
		public final void onAnimationEnd(Animator animation) {
			// Handler() binds to the looper of the thread on which the set ends.
			new Handler().postDelayed(new Runnable() {
				@Override
				public final void run() {
					// Fixes the start at −90 degrees, twelve o'clock, for the closing sweep.
					view.startAngle = -90.0f;

					ValueAnimator valueAnimatorScan = ValueAnimator.ofFloat(0.0f, 360.0f);
					valueAnimatorScan.setDuration(1000);
					valueAnimatorScan.setInterpolator(new SweepInterpolator());
					valueAnimatorScan.addUpdateListener(new ScanSweepUpdater(view));
					valueAnimatorScan.addListener(new ScanSweepEndListener(view));
					valueAnimatorScan.start();

					// onScanFinished fires right after the sweep starts, not when it ends; the end
					// is reported through onScanReset.
					if (view.listener != null) {
						view.listener.onScanFinished();
					}
				}
			}, 50);
		}
	}

	private static final class RingExpansionUpdater implements ValueAnimator.AnimatorUpdateListener {
		final CpuScanView view;

		RingExpansionUpdater(CpuScanView view) {
			this.view = view;
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator animation) {
			float value = ((Float) animation.getAnimatedValue()).floatValue();
			// Radius grows linearly from maxRadius to 1.25 × maxRadius, e.g. maxRadius 100 and
			// value 0.5 give 112.5.
			view.currentRadius = (view.maxRadius * value * 0.25f) + view.maxRadius;
			// Stroke width rises from 0 to circleWidth over the first half and falls back to 0
			// over the second; value 0.75 gives circleWidth − 2 × circleWidth × 0.25 = 0.5 ×
			// circleWidth.
			if (((double) value) > 0.5d) {
				view.strokeWidth = view.circleWidth - ((view.circleWidth * 2.0f) * (value - 0.5f));
			} else {
				view.strokeWidth = view.circleWidth * value * 2.0f;
			}
			view.invalidate();
		}
	}

	private static final class RingExpansionEndListener extends AnimatorListenerAdapter {
		final CpuScanView view;

		RingExpansionEndListener(CpuScanView view) {
			this.view = view;
		}

		@Override
		public final void onAnimationEnd(Animator animation) {
			// Hides the outline; with alpha 0, onDraw still draws the circle but it shows nothing.
			view.alpha = 0;
			view.invalidate();
		}
	}

	private static final class ScanSweepUpdater implements ValueAnimator.AnimatorUpdateListener {
		final CpuScanView scanView;

		ScanSweepUpdater(CpuScanView scanView) {
			this.scanView = scanView;
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator animator) {
			// The value is already in degrees (0..360), so with the start at −90 the sector fills
			// clockwise from twelve o'clock to a full disc.
			this.scanView.sweepAngle = ((Float)animator.getAnimatedValue()).floatValue();
			this.scanView.invalidate();
		}
	}

	/**
	 * Clears the sweep once the closing full rotation ends and tells the listener.
	 */
	private static final class ScanSweepEndListener extends AnimatorListenerAdapter {
		final CpuScanView view;

		ScanSweepEndListener(CpuScanView view) {
			this.view = view;
		}

		@Override
		public final void onAnimationEnd(Animator animation) {
			// Zero makes the round check in onDraw skip the sector.
			view.sweepAngle = 0.0f;
			view.invalidate();
			if (view.listener != null) {
				view.listener.onScanReset();
			}
		}
	}
}
