/*
 * Lays out children like a FrameLayout but draws them with rounded corners. Children render into
 * an offscreen layer. For each corner with a positive radius, a CLEAR-mode paint erases the area
 * outside its quarter circle. Restoring the layer then composites the result, so those areas show
 * whatever lies behind the view.
 */
package com.bravoria.weather.plugin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.priledor.style.picscollage.R;

public class RoundFrameLayout extends FrameLayout {
	private Paint cornerPaint;
	private Paint layerPaint;
	/**
	 * Radii in pixels. The value 20 applies only when the view is built without attributes; with
	 * attributes, each corner falls back to the radius attribute, whose own default is 0.
	 */
	private float topLeftRadius = 20;
	private float topRightRadius = 20;
	private float bottomLeftRadius = 20;
	private float bottomRightRadius = 20;

	public RoundFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
			float radius = ta.getDimension(R.styleable.RoundFrameLayout_radius, 0);
			// A corner-specific attribute overrides the shared radius; for example, radius 8dp
			// with topLeftRadius 0 leaves that corner square.
			topLeftRadius = ta.getDimension(R.styleable.RoundFrameLayout_topLeftRadius, radius);
			topRightRadius = ta.getDimension(R.styleable.RoundFrameLayout_topRightRadius, radius);
			bottomLeftRadius = ta.getDimension(R.styleable.RoundFrameLayout_bottomLeftRadius, radius);
			bottomRightRadius = ta.getDimension(R.styleable.RoundFrameLayout_bottomRightRadius, radius);
			ta.recycle();
		}
		cornerPaint = new Paint();
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setAntiAlias(true);
		cornerPaint.setStyle(Paint.Style.FILL);
		// CLEAR zeroes the pixels the path covers, so the white colour never shows.
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		layerPaint = new Paint();
		layerPaint.setXfermode(null);
	}

	public RoundFrameLayout(Context context) {
		// A null AttributeSet skips attribute reading, leaving all four radii at 20.
		this(context, null);
	}

	public RoundFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The offscreen layer confines CLEAR to this view's pixels; drawing straight to the parent
		// canvas would also erase whatever was drawn beneath the view.
		canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
				| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		super.dispatchDraw(canvas);
		// draw top_left corner
		if (topLeftRadius > 0) {
			Path p = new Path();
			p.moveTo(0, topLeftRadius);
			p.lineTo(0, 0);
			p.lineTo(topLeftRadius, 0);
			// The oval's top point is (r, 0), and the -90 sweep runs counter-clockwise to (0, r).
			// The closed path is therefore the sliver between the square corner and the arc.
			p.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
			p.close();
			canvas.drawPath(p, cornerPaint);
		}
		// draw top_right corner
		if (topRightRadius > 0) {
			int width = getWidth();
			Path p = new Path();
			p.moveTo(width - topRightRadius, 0);
			p.lineTo(width, 0);
			p.lineTo(width, topRightRadius);
			// The arc runs counter-clockwise from the circle's rightmost point (width, r) to its
			// top point (width - r, 0).
			p.arcTo(new RectF(width - 2 * topRightRadius, 0, width, 2 * topRightRadius), 0, -90);
			p.close();
			canvas.drawPath(p, cornerPaint);
		}
		// draw bottom_left corner
		if (bottomLeftRadius > 0) {
			int height = getHeight();
			Path p = new Path();
			p.moveTo(0, height - bottomLeftRadius);
			p.lineTo(0, height);
			p.lineTo(bottomLeftRadius, height);
			// The arc starts at the circle's bottom point (r, height) and sweeps clockwise to its
			// leftmost point (0, height - r).
			p.arcTo(new RectF(0, height - 2 * bottomLeftRadius, 2 * bottomLeftRadius, height), 90, 90);
			p.close();
			canvas.drawPath(p, cornerPaint);
		}
		// draw bottom_right corner
		if (bottomRightRadius > 0) {
			int height = getHeight();
			int width = getWidth();
			Path p = new Path();
			p.moveTo(width - bottomRightRadius, height);
			p.lineTo(width, height);
			p.lineTo(width, height - bottomRightRadius);
			// The arc starts at the rightmost point (width, height - r) and sweeps clockwise to
			// the bottom point (width - r, height).
			p.arcTo(new RectF(width - 2 * bottomRightRadius, height - 2 * bottomRightRadius, width, height), 0, 90);
			p.close();
			canvas.drawPath(p, cornerPaint);
		}
		// Restoring composites the layer, with its corners cleared, back onto the destination
		// canvas.
		canvas.restore();
	}
}
