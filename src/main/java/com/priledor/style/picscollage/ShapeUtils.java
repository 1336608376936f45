/*
 * Static helpers for drawing collages. buildPath joins one closed polygon per photo of a template,
 * with its unit coordinates scaled to the template size, and adds a square frame inset by half the
 * stroke width. createBitmap allocates ARGB_8888 bitmaps and retries once after a GC hint.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;

public final class ShapeUtils {
  static Path buildPath(CollageTemplate template) {
    final Path path = new Path();

    if (template == null) {
      return path;
    }

    for (ImageSource photo : template.photos) {
			final Path polygon = new Path();

			// Each photo needs at least one point. Coordinates are fractions of template.size:
			// (0.5, 0.25) with size 600 becomes (300, 150).
			PointF first = scalePoint(photo.getPoint(0), template.size);
			polygon.moveTo(first.x, first.y);
			for (int i = 1; i < photo.points.size(); i++) {
        PointF p = scalePoint(photo.getPoint(i), template.size);
        polygon.lineTo(p.x, p.y);
      }
			polygon.lineTo(first.x, first.y);
			polygon.close();

			path.addPath(polygon);
    }

    final Path stroke = new Path();
    // Integer division: a stroke width of 5 gives 2, so with size 600 the frame runs from 2 to 598
    // and a stroke centred on it stays inside the bounds.
    final int halfStrokeSize = template.strokeWidth / 2;
    stroke.moveTo(halfStrokeSize, halfStrokeSize);
    stroke.lineTo(halfStrokeSize, template.size - halfStrokeSize);
    stroke.lineTo(template.size - halfStrokeSize,
        template.size - halfStrokeSize);
    stroke.lineTo(template.size - halfStrokeSize, halfStrokeSize);
    stroke.lineTo(halfStrokeSize, halfStrokeSize);
    stroke.close();
    path.addPath(stroke);

    path.close();

    return path;
  }

  private static PointF scalePoint(PointF point, int matrixSize) {
    final PointF scaledPoint = new PointF();
    scaledPoint.x = point.x * matrixSize;
    scaledPoint.y = point.y * matrixSize;
    return scaledPoint;
  }

  static Bitmap createBitmap(int width, int height) {
    try {
      return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError e) {
      System.gc();
      // The retry is not caught, so a second OutOfMemoryError reaches the caller.
      return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
  }
}
