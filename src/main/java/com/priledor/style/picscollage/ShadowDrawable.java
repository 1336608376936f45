/*
 * Draws a rounded drop shadow around a wrapped drawable, which is placed inside the bounds inset
 * by maxShadowSize horizontally and 1.5 times that vertically. The shadow path and gradients are
 * rebuilt lazily in draw, and only when bounds or sizes have set the dirty flag. A single
 * quarter-ring path is drawn at all four corners by rotating it 0, 180, 270 and 90 degrees, with
 * straight gradient strips between the corners. getPadding reports space that matches these
 * insets.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class ShadowDrawable extends WrappingDrawable
{
	final RectF contentBounds;
	final Paint cornerPaint;
	final Paint edgePaint;
	Path shadowPath;
	float cornerRadius;
	float shadowOffset;
	float maxShadowSize;
	float shadowSize;
	float rotation;
	/**
	 * About 0.7071, so (1 - COS_45_DEGREES) * r is roughly 0.293r. For r = 10 that adds about 2.93
	 * px of padding for the corner.
	 */
	final static double COS_45_DEGREES = Math.cos(Math.toRadians(45.0));
	private boolean dirty = true;
	private final int startColor;
	private final int midColor;
	private final int endColor;
	boolean addPaddingForCorners = true;
	private boolean sizeClamped = false;
	float rawMaxShadowSize;

	public ShadowDrawable(Context context, Drawable drawable, float desiredCornerRadius, float shadowSize, float maxShadowSize)
	{
		super(drawable);
		this.startColor = ContextCompat.getColor(context, DesignResources.color.design_fab_shadow_start_color);
		this.midColor = ContextCompat.getColor(context, DesignResources.color.design_fab_shadow_mid_color);
		this.endColor = ContextCompat.getColor(context, DesignResources.color.design_fab_shadow_end_color);
		// The flag 5 is ANTI_ALIAS_FLAG (1) combined with DITHER_FLAG (4).
		this.cornerPaint = new Paint(5);
		this.cornerPaint.setStyle(Paint.Style.FILL);
		this.cornerRadius = Math.round(desiredCornerRadius);
		this.contentBounds = new RectF();
		// The edge paint copies the corner paint's flags and style, then turns off anti-aliasing.
		this.edgePaint = new Paint(this.cornerPaint);
		this.edgePaint.setAntiAlias(false);
		this.setShadowSize(shadowSize, maxShadowSize);
	}

	/**
	 * Rounds, then steps an odd result down by one. For example, 5.4 becomes 5 then 4, and 6.6
	 * becomes 7 then 6. Callers reject negatives before this runs.
	 */
	private static int toEven(final float value) {
		final int round = Math.round(value);
		return (round % 2 == 1) ? (round - 1) : round;
	}

	@Override
	public final void setAlpha(final int alpha) {
		super.setAlpha(alpha);
		this.cornerPaint.setAlpha(alpha);
		this.edgePaint.setAlpha(alpha);
	}

	@Override
	public final void onBoundsChange(final Rect rect) {
		this.dirty = true;
	}

	public final void setShadowSize(final float shadowSize, final float maxShadowSize) {
		// The check is made before rounding, so -0.3 throws even though it would round to 0.
		if (shadowSize < 0.0f || maxShadowSize < 0.0f) {
			throw new IllegalArgumentException("invalid shadow size");
		}
		float evenShadowSize = toEven(shadowSize);
		final float evenMaxShadowSize = toEven(maxShadowSize);
		// The shadow is capped at the max. For example, a shadow of 10 with a max of 6 is stored
		// as 6.
		if (evenShadowSize > evenMaxShadowSize) {
			if (!this.sizeClamped) {
				this.sizeClamped = true;
			}
			evenShadowSize = evenMaxShadowSize;
		}
		// Equal sizes return early and skip both the rebuild and the invalidate.
		if (this.shadowSize == evenShadowSize && this.maxShadowSize == evenMaxShadowSize) {
			return;
		}
		this.shadowSize = evenShadowSize;
		this.maxShadowSize = evenMaxShadowSize;
		// The offset is 1.5 times the even size, rounded. For example, a size of 6 gives 9.
		this.shadowOffset = Math.round(evenShadowSize * 1.5f);
		this.rawMaxShadowSize = evenMaxShadowSize;
		this.dirty = true;
		this.invalidateSelf();
	}

	public final void setShadowSize(final float shadowSize) {
		// This form keeps the current max. The constructor must use the two-argument form because
		// the max is still 0 at that point.
		this.setShadowSize(shadowSize, this.maxShadowSize);
	}

	@Override
	public final boolean getPadding(final Rect rect) {
		// Example: max 6, r 10, corners on. Vertical is 9 + 2.93, which rounds up to 12.
		// Horizontal is 6 + 2.93, which rounds up to 9.
		final int vertical = (int)Math.ceil(computeVerticalPadding(this.maxShadowSize, this.cornerRadius, this.addPaddingForCorners));
		final int horizontal = (int)Math.ceil(computeHorizontalPadding(this.maxShadowSize, this.cornerRadius, this.addPaddingForCorners));
		rect.set(horizontal, vertical, horizontal, vertical);
		return true;
	}

	public static float computeVerticalPadding(final float maxShadowSize, final float cornerRadius, final boolean addPaddingForCorners) {
		if (addPaddingForCorners) {
			return (float)(1.5f * maxShadowSize + (1.0 - ShadowDrawable.COS_45_DEGREES) * cornerRadius);
		}
		return maxShadowSize * 1.5f;
	}

	public static float computeHorizontalPadding(final float maxShadowSize, final float cornerRadius, final boolean addPaddingForCorners) {
		if (addPaddingForCorners) {
			return (float)(maxShadowSize + (1.0 - ShadowDrawable.COS_45_DEGREES) * cornerRadius);
		}
		return maxShadowSize;
	}

	@Override
	public final void draw(Canvas canvas) {
		if (this.dirty) {
			final Rect bounds = this.getBounds();
			final float verticalOffset = 1.5f * this.maxShadowSize;
			// Example: bounds of 0,0,100,100 with a max of 6 give content bounds of 6,9,94,91.
			this.contentBounds.set(bounds.left + this.maxShadowSize, bounds.top + verticalOffset, bounds.right - this.maxShadowSize, bounds.bottom - verticalOffset);
			wrappedDrawable.setBounds((int)this.contentBounds.left, (int)this.contentBounds.top, (int)this.contentBounds.right, (int)this.contentBounds.bottom);
			// The path is built around a corner centre at the origin, so the same path serves
			// every corner after a translate and rotate.
			final RectF innerBounds = new RectF(-this.cornerRadius, -this.cornerRadius, this.cornerRadius, this.cornerRadius);
			final RectF outerBounds = new RectF(innerBounds);
			// The outer square grows by shadowOffset on each side. For example, r 10 with offset 9
			// spans -19 to 19.
			outerBounds.inset(-this.shadowOffset, -this.shadowOffset);
			if (this.shadowPath == null) {
				this.shadowPath = new Path();
			}
			else {
				this.shadowPath.reset();
			}
			this.shadowPath.setFillType(Path.FillType.EVEN_ODD);
			// The path starts at (-r, 0), runs out to the outer arc, sweeps up to the top, then
			// returns along the inner arc. With even-odd fill this gives a quarter ring in the
			// top-left quadrant.
			this.shadowPath.moveTo(-this.cornerRadius, 0.0f);
			this.shadowPath.rLineTo(-this.shadowOffset, 0.0f);
			this.shadowPath.arcTo(outerBounds, 180.0f, 90.0f, false);
			this.shadowPath.arcTo(innerBounds, 270.0f, -90.0f, false);
			this.shadowPath.close();
			// This equals r + shadowOffset. When both are 0 no radial shader is set, because
			// RadialGradient rejects a radius that is not positive.
			final float gradientRadius = -outerBounds.top;
			if (gradientRadius > 0.0f) {
				// Example: r 10 and a radius of 19 give a start of about 0.526 and a middle stop
				// of about 0.763. Inside the inner radius the gradient is transparent.
				final float startRatio = this.cornerRadius / gradientRadius;
				this.cornerPaint.setShader(new RadialGradient(0.0f, 0.0f, gradientRadius, new int[] { 0, this.startColor, this.midColor, this.endColor }, new float[] { 0.0f, startRatio, (1.0f - startRatio) / 2.0f + startRatio, 1.0f }, Shader.TileMode.CLAMP));
			}
			// The edge strips fade from the inner edge (y = -r) to the outer edge, so they match
			// the colour stops of the corners.
			this.edgePaint.setShader(new LinearGradient(0.0f, innerBounds.top, 0.0f, outerBounds.top, new int[] { this.startColor, this.midColor, this.endColor }, new float[] { 0.0f, 0.5f, 1.0f }, Shader.TileMode.CLAMP));
			this.edgePaint.setAntiAlias(false);
			this.dirty = false;
		}
		final int save = canvas.save();
		canvas.rotate(this.rotation, this.contentBounds.centerX(), this.contentBounds.centerY());
		final float edgeTop = -this.cornerRadius - this.shadowOffset;
		final float radius = this.cornerRadius;
		final float diameter = radius * 2.0f;
		// Edges are drawn only where the content is longer than the two corner radii together.
		final boolean drawHorizontalEdges = this.contentBounds.width() - diameter > 0.0f;
		final boolean drawVerticalEdges = this.contentBounds.height() - diameter > 0.0f;
		// The shadow lengths are 0.75s on top, 0.5s at the sides and 0 at the bottom, so
		// bottomScale is 1. Example: s 6 and r 10 give scales of 10/13 across, 10/14.5 on top and
		// 1 at the bottom.
		final float topShadow = this.shadowSize - this.shadowSize * 0.25f;
		final float horizontalShadow = this.shadowSize - this.shadowSize * 0.5f;
		final float bottomShadow = this.shadowSize - this.shadowSize * 1.0f;
		final float horizontalScale = radius / (horizontalShadow + radius);
		final float topScale = radius / (topShadow + radius);
		final float bottomScale = radius / (bottomShadow + radius);
		// top-left corner and top edge
		final int save2 = canvas.save();
		canvas.translate(this.contentBounds.left + radius, this.contentBounds.top + radius);
		canvas.scale(horizontalScale, topScale);
		canvas.drawPath(this.shadowPath, this.cornerPaint);
		if (drawHorizontalEdges) {
			// Undoing the horizontal scale lets the strip span the full straight width, while the
			// vertical squeeze stays in place.
			canvas.scale(1.0f / horizontalScale, 1.0f);
			canvas.drawRect(0.0f, edgeTop, this.contentBounds.width() - diameter, -this.cornerRadius, this.edgePaint);
		}
		canvas.restoreToCount(save2);
		// bottom-right corner and bottom edge
		final int save3 = canvas.save();
		canvas.translate(this.contentBounds.right - radius, this.contentBounds.bottom - radius);
		canvas.scale(horizontalScale, bottomScale);
		canvas.rotate(180.0f);
		canvas.drawPath(this.shadowPath, this.cornerPaint);
		if (drawHorizontalEdges) {
			canvas.scale(1.0f / horizontalScale, 1.0f);
			// After the 180-degree turn, this strip runs from offset px below the content bottom
			// to offset px above it, so it also fills under the content's lower edge.
			canvas.drawRect(0.0f, edgeTop, this.contentBounds.width() - diameter, -this.cornerRadius + this.shadowOffset, this.edgePaint);
		}
		canvas.restoreToCount(save3);
		// bottom-left corner and left edge
		final int save4 = canvas.save();
		canvas.translate(this.contentBounds.left + radius, this.contentBounds.bottom - radius);
		canvas.scale(horizontalScale, bottomScale);
		canvas.rotate(270.0f);
		canvas.drawPath(this.shadowPath, this.cornerPaint);
		if (drawVerticalEdges) {
			// After the rotation, the local x axis runs along the screen's vertical, which carries
			// the earlier vertical scale. Dividing by that scale restores the strip's full length.
			canvas.scale(1.0f / bottomScale, 1.0f);
			canvas.drawRect(0.0f, edgeTop, this.contentBounds.height() - diameter, -this.cornerRadius, this.edgePaint);
		}
		canvas.restoreToCount(save4);
		// top-right corner and right edge
		final int save5 = canvas.save();
		canvas.translate(this.contentBounds.right - radius, this.contentBounds.top + radius);
		canvas.scale(horizontalScale, topScale);
		canvas.rotate(90.0f);
		canvas.drawPath(this.shadowPath, this.cornerPaint);
		if (drawVerticalEdges) {
			canvas.scale(1.0f / topScale, 1.0f);
			canvas.drawRect(0.0f, edgeTop, this.contentBounds.height() - diameter, -this.cornerRadius, this.edgePaint);
		}
		canvas.restoreToCount(save5);
		canvas.restoreToCount(save);
		// The wrapped drawable is drawn last, on top of the shadow and outside the rotation.
		super.draw(canvas);
	}

	// -3 is PixelFormat.TRANSLUCENT
	@Override
	public final int getOpacity() {
		return -3;
	}
}
