/*
 * Draws a round progress gauge: a filled disc with a diagonal band and a square hole at its
 * center, a ring outline, and a clockwise arc whose length follows sweepAngle. The arc is driven
 * by a float ValueAnimator that yields degrees. CleanProgressUpdater stores each value in
 * sweepAngle and reports it to the CleanListener as a fraction. CleanEndListener recolors the band
 * and reports completion, and both schedule a redraw with postInvalidate so onDraw picks up the
 * new fields.
 */
package com.bridazo.test.module.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.DensityUtil;

public class CpuCleanView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bounds = new RectF();
	CleanListener listener;
	float sweepAngle = 0;
	private Xfermode srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
	private Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	/**
	 * Band color; it starts as black_10_transparent and is swapped to transparent_background when
	 * the animation ends, so the band then takes the disc's own fill color.
	 */
	int fillColor = getContext().getResources().getColor(AppResources3.ColorRes.black_10_transparent);

	public CpuCleanView(Context context) {
		super(context);
	}

	public CpuCleanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CpuCleanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.translate(getWidth() / 2, getHeight() / 2);
		// Offscreen layer so the following CLEAR and SRC_ATOP draws act only on the disc and band,
		// not on whatever is already behind the view.
		int saveLayer = canvas.saveLayer(-getWidth() / 2, -getHeight() / 2, getWidth() / 2, getHeight() / 2, null, Canvas.ALL_SAVE_FLAG);

		paint.setColor(getContext().getResources().getColor(AppResources3.ColorRes.transparent_background));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(0, 0, getHeight() / 2, paint);
		// Band from the center outward, 0.7 × height long with half-height 0.5 × 1.4 × 0.43 =
		// 0.301 × height, so a 200 px view gives x 0..140 and y −60.2..60.2 before the 45° turn.
		bounds.set(
				0
				, - getHeight() * 0.5f * 1.4f * 0.43f
				, getHeight() * 0.5f * 1.4f
				, getHeight() * 0.5f * 1.4f * 0.43f
		);
		canvas.rotate(45);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		// SRC_ATOP paints only where the layer already has pixels, which clips the rotated band to
		// the disc.
		paint.setXfermode(srcAtopMode);
		canvas.drawRect(bounds, paint);
		canvas.rotate(-45);

		// Centered square with half-side 0.205 × height, erased by CLEAR to leave a transparent
		// hole.
		bounds.set(-getHeight() * 0.5f * 0.41f, -getHeight() * 0.5f * 0.41f, getHeight() * 0.5f * 0.41f, getHeight() * 0.5f * 0.41f);
		paint.setXfermode(clearMode);
		canvas.drawRect(bounds, paint);

		paint.setColor(getContext().getResources().getColor(AppResources3.ColorRes.transparent_background));
		paint.setStyle(Paint.Style.FILL);
		// Repaints the disc color over the remaining pixels only; the cleared square stays empty
		// because SRC_ATOP skips transparent areas.
		paint.setXfermode(srcAtopMode);
		canvas.drawCircle(0, 0, getHeight() / 2, paint);
		canvas.restoreToCount(saveLayer);

		// The paint is shared, so the transfer mode must be dropped before drawing straight onto
		// the view canvas.
		paint.setXfermode(null);
		paint.setColor(getResources().getColor(AppResources3.ColorRes.white));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtil.dpToPx(4));
		canvas.drawCircle(0, 0, getHeight() / 2, paint);

		// progress arc starting at twelve o'clock
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtil.dpToPx(4));
		bounds.set(-getHeight() / 2, -getHeight() / 2, getHeight() / 2, getHeight() / 2);
		paint.setColor(getResources().getColor(AppResources3.ColorRes.white_100_transparent));
		canvas.drawArc(bounds, -90, sweepAngle, false, paint);

	}

	public void setAnimatorFinishedListener(CleanListener listener) {
		this.listener = listener;
	}

	public interface CleanListener {
		void onCleanFinished();

		void onCleanProgress(float progress);
	}

	public static final class CleanProgressUpdater implements ValueAnimator.AnimatorUpdateListener {
		final CpuCleanView view;

		public CleanProgressUpdater(CpuCleanView view) {
			this.view = view;
		}

		@Override
		public final void onAnimationUpdate(ValueAnimator animation) {
			view.sweepAngle = ((Float) animation.getAnimatedValue()).floatValue();
			if (view.listener != null) {
				// Progress is the sweep as a fraction of a full turn, e.g. 90 degrees gives 0.25.
				view.listener.onCleanProgress(view.sweepAngle / 360.0f);
			}
			view.postInvalidate();
		}
	}

	public static final class CleanEndListener extends AnimatorListenerAdapter {
		final CpuCleanView view;

		public CleanEndListener(CpuCleanView view) {
			this.view = view;
		}

		@Override
		public final void onAnimationEnd(Animator animation) {
			view.fillColor = view.getContext().getResources().getColor(AppResources3.ColorRes.transparent_background);
			if (view.listener != null) {
				view.listener.onCleanFinished();
			}
			view.postInvalidate();
		}
	}
}
