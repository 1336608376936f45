package com.priledor.style.picscollage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * A freehand stroke: each new end point extends the path with a smooth curve through the
 * midpoint of the last two points.
 */
final class FreehandDoodleAction extends DoodleAction {

  final Path path = new Path();

  FreehandDoodleAction(PointF start, Paint paint) {
    this(start, new PointF(start.x, start.y), paint);
  }

  FreehandDoodleAction(PointF start, PointF end, Paint paint) {
    super(start, end, paint);
    path.moveTo(start.x, start.y);
  }

  @Override
  public void drawTo(Canvas canvas) {
    canvas.drawPath(path, paint);
  }

  @Override
  public void setEndPoint(float x, float y) {
    path.quadTo(endPoint.x, endPoint.y, (x + endPoint.x) / 2, (y + endPoint.y) / 2);
    super.setEndPoint(x, y);
  }

  @Override
  public void resetEndPoint() {
    super.resetEndPoint();
    path.reset();
    path.moveTo(startPoint.x, startPoint.y);
  }
}
