package com.bridazo.test.module.cpucooler.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.priledor.style.picscollage.AppResources3;

public class CpuScanView extends View {
	private RectF bounds = new RectF();;
	float startAngle;
	float sweepAngle;
	float currentRadius;
	float maxRadius;
	float strokeWidth;
	float circleWidth = getContext().getResources().getDimension(AppResources3.DimenRes.cpu_scan_circle_width);
	ScanListener listener;
	/**
	 * Alpha of the outer ring out of 255; it is set to 0 once the ring's expansion ends.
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
		// The ring is drawn before any layer, using the radius and stroke driven by the expansion
		// animator.
		outlinePaint.setStrokeWidth(strokeWidth);
		outlinePaint.setAlpha(alpha);
		canvas.drawCircle(0, 0, currentRadius, outlinePaint);

		int saveLayer = canvas.saveLayer(-getWidth() / 2, -getHeight() / 2, getWidth() / 2, getHeight() / 2, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawCircle(0, 0, getHeight() / 2, innerPaint);

		bounds.set(
				-getHeight() * 0.5f * 0.41f
				, -getHeight() * 0.5f * 0.41f
				, getHeight() * 0.5f * 0.41f
				, getHeight() * 0.5f * 0.41f
		);
		// maskPaint uses CLEAR, so its colour is ignored. It punches a square of side 0.82 ×
		// radius out of the disk.
		canvas.drawRect(bounds, maskPaint);

		bounds.set(
				0
				, - getHeight() * 0.5f * 1.4f * 0.43f
				, getHeight() * 0.5f * 1.4f
				, getHeight() * 0.5f * 1.4f * 0.43f
		);
		canvas.rotate(45);
		// The square was cleared first, so the SRC_ATOP bar shows over the disk but not inside the
		// hole.
		canvas.drawRect(bounds, shadowPaint);
		// Restoring to the layer's count also undoes the 45° rotation, leaving only the centring
		// translation.
		canvas.restoreToCount(saveLayer);

		// A separate layer, so clearing the square removes it from the scan sector only.
		saveLayer = canvas.saveLayer(-getWidth() / 2, -getHeight() / 2, getWidth() / 2, getHeight() / 2, null, Canvas.ALL_SAVE_FLAG);

		// no scan sector while the sweep rounds to zero
		if (Math.round(sweepAngle) == 0) {
			bounds.set(0, 0, 0, 0);
		} else {
			bounds.set(-getHeight() / 2, -getHeight() / 2, getHeight() / 2, getHeight() / 2);
		}
		paint.setColor(getResources().getColor(AppResources3.ColorRes.white_30_transparent));
		paint.setStyle(Paint.Style.FILL);
		// useCenter makes a pie wedge; an empty bounds rect draws nothing.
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
		canvas.drawRect(bounds, paint);

		canvas.restoreToCount(saveLayer);
		// The paint is reused each frame, so the CLEAR mode must not carry over.
		paint.setXfermode(null);
		((ViewGroup) getParent().getParent()).invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// h / 2 is integer division before widening; e.g. h = 201 gives 100.
		maxRadius = h / 2;
	}

	public void setCpuScanViewListener(ScanListener listener) {
		this.listener = listener;
	}

	public interface ScanListener {
		void onScanReset();

		void onScanFinished();
	}
}
