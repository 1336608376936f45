/*
 * Base for the doodle shapes. It holds a start point, an end point and a private Paint, and each
 * subclass renders itself in drawTo. copyAction picks one of five subclasses with instanceof and
 * rebuilds it from the same points and paint. Any other type yields null.
 */
package com.priledor.style.picscollage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

abstract class DoodleAction {

  PointF startPoint = new PointF();
  PointF endPoint;
  protected Paint paint;

  public static DoodleAction copyAction(DoodleAction other) {
    if (other instanceof RectDoodleAction) {
      return new RectDoodleAction(other.startPoint, other.endPoint, other.paint);
    } else if (other instanceof FreehandDoodleAction) {
      FreehandDoodleAction doodleAction =
          new FreehandDoodleAction(other.startPoint, other.endPoint, other.paint);
      Path path = ((FreehandDoodleAction) other).path;
      // The points alone do not hold a freehand stroke, so the recorded path is copied into the
      // new action.
      doodleAction.path.set(path);
      return doodleAction;
    } else if (other instanceof LineDoodleAction) {
      return new LineDoodleAction(other.startPoint, other.endPoint, other.paint);
    } else if (other instanceof ArrowDoodleAction) {
      return new ArrowDoodleAction(other.startPoint, other.endPoint, other.paint);
    } else if (other instanceof CircleDoodleAction) {
      return new CircleDoodleAction(other.startPoint, other.endPoint, other.paint);
    }
    return null;
  }

  /**
   * Both points and the paint are copied, so later changes to the caller's objects do not alter
   * this action.
   */
  DoodleAction(PointF start, PointF end, Paint paint) {
    startPoint.set(start);
    endPoint = new PointF();
    endPoint.set(end);
    this.paint = new Paint(paint);
  }

  public abstract void drawTo(Canvas canvas);

  public void setEndPoint(float x, float y) {
    endPoint.x = x;
    endPoint.y = y;
  }

  public void resetEndPoint() {
    // This makes the action zero-length. DoodleImageView treats a start equal to the end as an
    // empty stroke and does not push it onto the undo stack.
    endPoint.set(startPoint);
  }

}
