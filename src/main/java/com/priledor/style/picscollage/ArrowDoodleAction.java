/*
 * Draws an arrow: a straight stroke from the start point to the end point, then a closed triangle
 * head at the end point. The head's size scales with the stroke width. Its corners come from
 * rotating the stroke direction by plus and minus a fixed angle and stepping back from the tip.
 * The one-point constructor starts with the end equal to the start, so the arrow has zero length
 * until setEndPoint moves it.
 */
package com.priledor.style.picscollage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

final class ArrowDoodleAction extends DoodleAction {

  private Path headPath;
  private Paint fillPaint;

  ArrowDoodleAction(PointF start, Paint paint) {
    this(start, new PointF(start.x, start.y), paint);
  }

  ArrowDoodleAction(PointF start, PointF end, Paint paint) {
    super(start, end, paint);
    // The paint is copied, so the head settings below leave the stroke paint untouched. The copy
    // keeps the stroke's style.
    fillPaint = new Paint(paint);
    // A path effect such as the CornerPathEffect on the doodle paint would round the triangle's
    // corners, so it is cleared.
    fillPaint.setPathEffect(null);
    fillPaint.setStrokeJoin(Paint.Join.MITER);
    fillPaint.setStrokeCap(Paint.Cap.BUTT);
    headPath = new Path();
  }

  @Override
  public void drawTo(Canvas canvas) {
    float x0 = startPoint.x;
    float y0 = startPoint.y;
    float x1 = endPoint.x;
    float y1 = endPoint.y;
    Paint paint = this.paint;
    float t = paint.getStrokeWidth();
    // With a stroke width of 10, the head reaches 17 back from the tip and spreads 9 to each side.
    double arrowLength = t * 1.7;
    double arrowAngle = t * 0.9;// half arrow width.
    canvas.drawLine(x0, y0, x1, y1, paint);// draw stroke
    // the head corners lie at +/- angle off the stroke direction, 'length' back from the tip.
    double angle = Math.atan(arrowAngle / arrowLength);
    double length = Math.sqrt(arrowAngle * arrowAngle + arrowLength * arrowLength);

    float dx = x1 - x0;
    float dy = y1 - y0;
    // For a rightward stroke, h0 ≈ (17, 9) and h1 ≈ (17, -9). Subtracting them from the tip puts
    // the corners at (x1-17, y1-9) and (x1-17, y1+9).
    double[] h0 = computeArrowWing(dx, dy, angle, length);
    double[] h1 = computeArrowWing(dx, dy, -angle, length);

    double hx0 = x1 - h0[0];
    double hy0 = y1 - h0[1];
    double hx1 = x1 - h1[0];
    double hy1 = y1 - h1[1];// fill arrow points

    headPath.reset();
    headPath.moveTo(x1, y1);
    headPath.lineTo((float) hx0, (float) hy0);
    headPath.lineTo((float) hx1, (float) hy1);
    headPath.close();
    canvas.drawPath(headPath, fillPaint);
  }

  @Override
  public void setEndPoint(float x, float y) {
    super.setEndPoint(x, y);
  }

  // rotates (dx, dy) by angle and scales it to the given length.
  private static double[] computeArrowWing(float dx, float dy, double angle, double length) {
    double[] dd = new double[2];
    // This is the standard 2D rotation of (dx, dy) by angle. The result is then normalised, so
    // only its direction matters.
    double rx = dx * Math.cos(angle) - dy * Math.sin(angle);
    double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
    double norm = Math.sqrt(rx * rx + ry * ry);
    dd[0] = rx / norm * length;
    dd[1] = ry / norm * length;
    return dd;
  }
}
