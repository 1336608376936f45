package com.priledor.style.picscollage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * An oval outline filling the box with the start and end points at opposite corners.
 */
final class CircleDoodleAction extends DoodleAction {

  private final RectF oval = new RectF();

  CircleDoodleAction(PointF start, Paint paint) {
    this(start, new PointF(start.x, start.y), paint);
  }

  CircleDoodleAction(PointF start, PointF end, Paint paint) {
    super(start, end, paint);
  }

  @Override
  public void drawTo(Canvas canvas) {
    oval.set(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y),
        Math.max(startPoint.x, endPoint.x), Math.max(startPoint.y, endPoint.y));
    canvas.drawOval(oval, paint);
  }
}
