package com.priledor.style.picscollage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * A rectangle outline with the start and end points at opposite corners.
 */
final class RectDoodleAction extends DoodleAction {

  RectDoodleAction(PointF start, Paint paint) {
    this(start, new PointF(start.x, start.y), paint);
  }

  RectDoodleAction(PointF start, PointF end, Paint paint) {
    super(start, end, paint);
  }

  @Override
  public void drawTo(Canvas canvas) {
    canvas.drawRect(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y),
        Math.max(startPoint.x, endPoint.x), Math.max(startPoint.y, endPoint.y), paint);
  }
}
