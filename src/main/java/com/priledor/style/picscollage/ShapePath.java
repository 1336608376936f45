package com.priledor.style.picscollage;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

/**
 * Draws a series of line segments and arcs.
 */
public final class ShapePath {

	/**
	 * Segments are drawn in the order they were added. This list must be set before lineTo, arcTo
	 * or drawTo is used, because none of them creates it.
	 */
	List<PathSegment> segments;

	public float currentX;

	public float currentY;

	public float startX;

	public float startY;

	/**
	 * Adds a line from the current location to (x, 0). Also sets the new current
	 * location to that point.
	 *
	 * @param x the x component of the destination
	 */
	public final void lineTo(float x) {
		LineSegment segment = new LineSegment();
		segment.x = x;
		segment.y = 0;
		segments.add(segment);
		// The y coordinate is always 0 here, so the current point becomes (x, 0).
		currentX = x;
		currentY = 0;
	}

	/**
	 * Adds an arch from the current location to the specified location. Also sets the new current
	 * location to the destination location.
	 *
	 * @param oval1 left bound of the oval used to define the shape and size of the arc
	 * @param oval2 top bound of the oval
	 * @param oval3 right bound of the oval
	 * @param oval4 bottom bound of the oval
	 * @param startAngle starting angle (in degrees)
	 * @param sweepAngle sweep angle (in degrees)
	 */
	public final void arcTo(float oval1, float oval2, float oval3, float oval4, float startAngle,
	                  float sweepAngle) {
		ArcSegment segment = new ArcSegment(oval1, oval2, oval3, oval4);
		segment.startAngle = startAngle;
		segment.sweepAngle = sweepAngle;
		segments.add(segment);
		// The end point lies on the oval at the end angle: centre plus half-width times cos, and
		// centre plus half-height times sin. For example, an oval of (0, 0, 10, 10) with start 0
		// and sweep 90 ends at (5, 10).
		double x = startAngle + sweepAngle;
		currentX = ((oval1) + (oval3)) * 0.5f + ((oval3) - (oval1)) / 2.0f
		            * (float) Math.cos(Math.toRadians(x));
		currentY = ((oval2) + (oval4)) * 0.5f + ((oval4) - (oval2)) / 2.0f
		            * (float) Math.sin(Math.toRadians(x));
	}

	/**
	 * Draws each segment of the path into the specified Path object, the transform is used to
	 * translate, scale and rotate the geometry of each segment into the specified Path.
	 *
	 * @param transform defines the translation, scaling, and rotation to perform
	 * @param path is the destination of the geometry
	 */
	public final void drawTo(Matrix transform, Path path) {
		int count = segments.size();
		for (int i = 0; i < count; i++) {
			segments.get(i).drawTo(transform, path);
		}
	}

	/**
	 * A segment of the current shape. Each segment can draw its self into the specified Path object.
	 */
	public static abstract class PathSegment {

		/**
		 * Matrix cache to reduce reallocation
		 */
		protected final Matrix scratchMatrix = new Matrix();

		/**
		 * Draws the path into the specified Path object, the transform is used to translate, scale
		 * and rotate the geometry.
		 */
		public abstract void drawTo(Matrix transform, Path path);
	}

	/**
	 * Describes a drawable line segment.
	 */
	public static final class LineSegment extends PathSegment {

		float x;

		float y;

		@Override
		public final void drawTo(Matrix transform, Path path) {
			Matrix inverse = this.scratchMatrix;
			// The path is mapped back into untransformed space, extended with raw coordinates,
			// then mapped forward again. The segment's coordinates therefore never need
			// transforming themselves.
			transform.invert(inverse);

			path.transform(inverse);
			path.lineTo(x, y);
			path.transform(transform);
		}
	}

	/**
	 * Describes a drawable arch segment.
	 */
	public static final class ArcSegment extends PathSegment {

		public float left;

		public float top;

		public float right;

		public float bottom;

		public float startAngle;

		public float sweepAngle;

		/**
		 * One RectF is shared by all arc segments and is refilled just before each arcTo call.
		 */
		private static final RectF tempRect = new RectF();

		public ArcSegment(float left, float top, float right, float bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		@Override
		public final void drawTo(Matrix transform, Path path) {
			Matrix inverse = this.scratchMatrix;
			transform.invert(inverse);

			path.transform(inverse);
			tempRect.set(left, top, right, bottom);
			// With forceMoveTo false, a line joins the current point to the arc's start instead of
			// starting a new contour.
			path.arcTo(tempRect, startAngle, sweepAngle, false);
			path.transform(transform);
		}
	}
}
