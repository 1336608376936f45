package com.priledor.style.picscollage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A straight stroke from the start point to the end point.
 */
final class LineDoodleAction extends DoodleAction {

  LineDoodleAction(PointF start, Paint paint) {
    this(start, new PointF(start.x, start.y), paint);
  }

  LineDoodleAction(PointF start, PointF end, Paint paint) {
    super(start, end, paint);
  }

  @Override
  public void drawTo(Canvas canvas) {
    canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
  }
}
