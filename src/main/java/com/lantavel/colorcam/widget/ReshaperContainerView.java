/*
 * Shows editable polygon shapes over a view that can itself be panned and zoomed, and turns
 * gestures into edits of those shapes. onDown hit tests the list from the top and selects what it
 * finds. onScroll then moves, reshapes or rotates the selected shape depending on its fillMode, a
 * pinch scales it, and panning the view shifts every shape. The selected item, its locked flag, a
 * Handler for delayed unhighlighting and one ValueAnimator for a scale pulse are shared by these
 * callbacks, and each gesture cancels the pulse before it edits anything. Listeners hear of
 * selection, press, release, click and geometry changes, and onDraw paints outlines, control
 * points and handle icons.
 */
package com.lantavel.colorcam.widget;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.PolygonShape;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.TouchGeometry;
import com.priledor.style.picscollage.TransformGestureView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReshaperContainerView extends TransformGestureView {

  /**
   * When true, onDown plays a short scale pulse on an item that has just become selected; the
   * field default and the two-argument constructor both leave it false.
   */
  private boolean animationEnabled;
  private ReshaperChangedListener reshaperChangedListener;
  private ReshaperEventListener reshaperEventListener;
  /**
   * Set in onDown when the press lands on an item other than the current selection;
   * onSingleTapConfirmed reads it so the tap that selects an item cannot also remove it.
   */
  private boolean selectionChanged;
  /**
   * Cleared in each onDown; the first onScroll of a gesture only sets it and moves nothing.
   */
  boolean dragStarted;
  private PolygonShape selectedItem;
  /**
   * Created in init; holds the delayed unhighlight callbacks, each posted with its sticker as
   * token, and is emptied whenever an item is selected or all items are removed.
   */
  public Handler handler;
  /**
   * List order is both draw order and hit order: later entries are drawn over earlier ones, and
   * onDown searches from the end.
   */
  public List<PolygonShape> items = new ArrayList<>();
  /**
   * In this class its entries are only unlocked and cleared, in setSelected and removeAllItems.
   */
  public List<PolygonShape> selectedItems = new ArrayList<>();
  /**
   * Holds the current scale pulse; canceling it restores the sticker's points from before the
   * pulse, which is why gestures cancel it before editing.
   */
  public ValueAnimator animator;

  public ReshaperContainerView(Context context) {
    this(context, null);
  }

  public ReshaperContainerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    animationEnabled = false;
  }

  public ReshaperContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
    super.init(context, attrs, defStyleAttr);
    // Long presses are turned off, so a held finger goes through the down, scroll and up
    // callbacks; view zoom is limited to 0.5x to 2x.
    doubleTapSlop = ViewConfiguration.get(context).getScaledDoubleTapSlop();
    gestureDetector.setIsLongpressEnabled(false);
    zoomEnabled = true;
    setMinScale(0.5F);
    setMaxScale(2.0F);
    // A Handler built without a looper argument binds to the looper of the thread that calls init.
    handler = new Handler();
  }

  public void setReshaperEventListener(ReshaperEventListener eventListener) {
    this.reshaperEventListener = eventListener;
  }

  public void setOnReshaperChangedListener(ReshaperChangedListener reshaperChangedListener) {
    this.reshaperChangedListener = reshaperChangedListener;
  }

  public void setAnimationEnabled(boolean enabled) {
    this.animationEnabled = enabled;
  }

  @Override
  public final void onTranslate(float distanceX, float distanceY) {
    // Panning the view moves every item by the same distance so the shapes stay in place over the
    // content; change listeners get a single onItemsChanged for the whole batch.
    super.onTranslate(distanceX, distanceY);
    Iterator<PolygonShape> iter = items.iterator();
    while (iter.hasNext()) {
      (iter.next()).translate(distanceX, distanceY);
    }
    if (this.reshaperChangedListener != null) {
      this.reshaperChangedListener.onItemsChanged();
    }
  }

  @Override
  public final void onPostScale(float scaleFactor, float focusX, float focusY) {
    Logger.debug("ReshaperContainerView", "postScale:" + String.valueOf(scaleFactor));
    // A pinch resizes only the selected item; with nothing selected this method ignores the scale.
    if (selectedItem != null) {
      // Canceling first lets onAnimationCancel put back the pre-pulse points, so the pinch factor
      // applies to the real shape and not to a mid-pulse size.
      if (animator != null && animator.isStarted()) {
        animator.cancel();
      }
      selectedItem.scale(scaleFactor);
      if (this.reshaperChangedListener != null) {
        this.reshaperChangedListener.onItemChanged(selectedItem);
      }
    }
  }


  /**
   * Drops the locked flag of the selected item without changing which item is selected.
   */
  public final void resetSelectedFlag() {
    if (selectedItem != null) {
      selectedItem.locked = false;
      postInvalidate();
    }
  }

  @Override
  public final boolean onSingleTapConfirmed(MotionEvent e) {
    Logger.debug("ReshaperContainerView", "onSingleTapConfirmed");
    // A tap whose press just changed the selection goes straight to the base class, so it cannot
    // delete the item it selected.
    if (this.selectionChanged) {
      return super.onSingleTapConfirmed(e);
    }
    for (PolygonShape stickerView : items) {
      if (!stickerView.isActive()) {
        continue;
      }
      float x = e.getX();
      float y = e.getY();
      boolean hitFirstPoint = false;
      // Removal applies only to an active item marked pressed whose first vertex is within 50 px
      // of the tap on both axes, a square of side 100 centered on that vertex; onDraw puts the
      // border icon on that same vertex.
      if (stickerView.pressed) {
        PointF firstPoint = stickerView.points.get(0);
        if (Math.abs(firstPoint.x - x) < 50.0F && Math.abs(firstPoint.y - y) < 50.0F) {
          hitFirstPoint = true;
        }
      }

      // If items.remove returns false the item is skipped; after one removal the loop breaks, so
      // at most one item is removed per tap and iteration never continues over the changed list.
      if (!hitFirstPoint || !items.remove(stickerView)) {
        continue;
      }
      // The selection field is cleared directly when the removed item was the selected one.
      if (stickerView.equals(selectedItem)) selectedItem = null;
      postInvalidate();
      if (reshaperChangedListener != null) {
        reshaperChangedListener.onItemRemoved(stickerView);
        if (reshaperEventListener != null) {
          reshaperEventListener.onItemSelected(null);
        }
      }
      break;
    }
    return super.onSingleTapConfirmed(e);
  }


  @Override
  public final boolean onDown(MotionEvent event) {

    // A running pulse is canceled so its sticker is back at its original points before this press
    // hit tests them.
    if (animator != null && animator.isStarted()) {
      animator.cancel();
    }
    Log.i("ReshaperContainerView", "onDown");
    boolean isDownOnSticker = false;
    this.dragStarted = false;
    PolygonShape downSticker = null;
    // topmost hit wins; an active item takes priority over inactive ones
    for (int i = items.size() - 1; i >= 0; i--) {
      PolygonShape candidate = items.get(i);
      // Any hitTest result other than 256 counts as a hit. Example: if an inactive item at index 3
      // and an active one at index 1 both hit, the loop records index 3 first, then replaces it
      // with index 1 and stops.
      if (candidate.hitTest(event.getX(), event.getY()) != 256) {
        if (candidate.isActive()) {
          downSticker = candidate;
          break;
        }
        if (downSticker == null) downSticker = candidate;
      }
    }
    // isDownOnSticker, and with it selectionChanged, is true only when an item was hit and it
    // differs from the current selection; pressing the selected item again or empty space leaves
    // it false.
    if ((this.selectedItem == null) && (downSticker != null)) {
      isDownOnSticker = true;
    } else if (downSticker != null && !downSticker.equals(this.selectedItem)) {
      isDownOnSticker = true;
    }

    this.selectionChanged = isDownOnSticker;
    // Selection always follows the press, so a press on empty space selects null.
    this.setSelected(downSticker);


    if (this.selectedItem != null) {
      // A second hit test on the newly selected item gives the value passed to setMode; onUp and
      // onSingleTapUp later set the mode back to 256.
      int hitMode = this.selectedItem.hitTest(event.getX(), event.getY());
      if (hitMode != 256) {
        this.selectedItem.setMode(hitMode);
        this.selectedItem.locked = true;
        this.postInvalidate();
        if (this.reshaperEventListener != null) {
          this.reshaperEventListener.onItemPressed(this.selectedItem);

        }
      }
    } else {
      if (this.reshaperEventListener != null) {
        this.reshaperEventListener.onEmptyPressed();
      }
    }

    // The pulse runs only for a newly selected item: 1.0 up to 1.2 and back over 300 ms, shaped by
    // FloatPairEvaluator and SineInterpolator.
    if (isDownOnSticker && animationEnabled) {
      animateScale(downSticker, 1.0f, 1.2f, 300);
    }

    return super.onDown(event);
  }

  @Override
  public final boolean onUp(MotionEvent event) {
    Log.i("ReshaperContainerView", "onUp");
    if (this.selectedItem != null) {
      // Every lift puts the selected item back in mode 256 and reports the release.
      this.selectedItem.setMode(256);
      this.postInvalidate();
      if (this.reshaperEventListener != null) {
        this.reshaperEventListener.onItemReleased(selectedItem);
      }
    }
    return super.onUp(event);
  }

  @Override
  public final boolean onSingleTapUp(MotionEvent event) {
    Log.i("ReshaperContainerView", "onSingleTapUp");
    if (this.selectedItem != null) {
      // A hit result with bit 2048 set reports a click and returns true, which skips both the mode
      // reset below and the base class's tap handling.
      if ((this.selectedItem.hitTest(event.getX(), event.getY()) & 2048) == 2048) {
        if (reshaperEventListener != null) {
          reshaperEventListener.onClick(this.selectedItem);
        }
        return true;
      }

      this.selectedItem.setMode(256);
      this.postInvalidate();
    }

    return super.onSingleTapUp(event);
  }

  @Override
  public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
    Log.d("ReshaperContainerView", "dx:" + distanceX + "dy:" + distanceY);
    float dx, dy;
    // The first scroll of each gesture applies a zero delta, so the distance gathered between the
    // down and the first scroll callback is dropped.
    if (!dragStarted) {
      dragStarted = true;
      dx = 0.0F;
      dy = 0.0F;
    } else {
      // GestureDetector reports distance as previous minus current position, so the signs are
      // flipped to get the finger's movement.
      dx = -distanceX;
      dy = -distanceY;
    }
    // With no selection, or a selected item whose fillMode is 256, the drag pans the whole view
    // through the base class.
    if (selectedItem == null || selectedItem.fillMode == 256) {
      return super.onScroll(downEvent, moveEvent, distanceX, distanceY);
    }
    if (animator != null && animator.isStarted()) {
      animator.cancel();
    }
    PolygonShape drawInfo = selectedItem;
    // Remaining cases by fillMode: exactly 0x800 moves the whole shape; bit 0x400 set reshapes
    // around one vertex and wins over bit 0x200, which moves one edge; any other value changes no
    // points but still redraws and notifies.
    if (drawInfo.fillMode != 256) {
      if (drawInfo.fillMode != 0x800) {
        if ((drawInfo.fillMode & 0x400) != 0) {
          // indexOfFirstBit gives the vertex index from the mode; a negative result leaves the
          // points unchanged.
          int first = drawInfo.indexOfFirstBit(drawInfo.fillMode);
          if (first >= 0) {
            if (drawInfo.visible) {
              // The target is the vertex plus this delta plus any offset held back from earlier
              // moves, so small steps that were not applied still add up.
              PointF touchPoint = drawInfo.points.get(first);
              PointF scalePoint = new PointF(
                          touchPoint.x + dx + drawInfo.touchOffsetX,
                          touchPoint.y + dy + drawInfo.touchOffsetY);
              PointF center = drawInfo.getCenter();
              double startAngle = PolygonShape.angleOf(drawInfo.points.get(first), center);
              // Rotation is the change of PolygonShape.angleOf around the center, and scale is the
              // ratio of new to old distance from the center; a vertex 100 from the center dragged
              // to 120 gives 1.2, and the whole polygon is rotated and then scaled about its
              // center.
              float rotation = (float) (PolygonShape.angleOf(scalePoint, center) - startAngle);
              float[] dstPoint = new float[] { scalePoint.x, scalePoint.y };
              Matrix matrix = new Matrix();
              matrix.postTranslate(-center.x, -center.y);
              matrix.postRotate(rotation);
              matrix.postTranslate(center.x, center.y);
              float scale = TouchGeometry.distance(new PointF(dstPoint[0], dstPoint[1]), center)
                    / TouchGeometry.distance(drawInfo.points.get(first), center);
              matrix.postScale(scale, scale, center.x, center.y);
              List<PointF> transformedPoints = PolygonShape.transformPoints(matrix, drawInfo.points);
              // When hasLongEdge is false the transformed points are discarded and the drag is
              // only added to touchOffsetX/Y; once it is true the new points replace the old ones
              // and the offset starts again from zero.
              if (!PolygonShape.hasLongEdge(transformedPoints)) {
                drawInfo.touchOffsetX += dx;
                drawInfo.touchOffsetY += dy;
              } else {
                drawInfo.touchOffsetX = 0.0F;
                drawInfo.touchOffsetY = 0.0F;
                drawInfo.points.clear();
                drawInfo.points.addAll(transformedPoints);
              }
            } else {
              // Without the visible flag the vertex simply follows the finger, with no offset and
              // no edge check.
              PointF point = drawInfo.points.get(first);
              point.x += dx;
              point.y += dy;
            }
          }
        } else if ((drawInfo.fillMode & 0x200) != 0) {
          int first = drawInfo.indexOfFirstBit(drawInfo.fillMode);
          if (drawInfo.visible) {
            if (first >= 0) {
              // The index picks an edge midpoint, and the midpoint at first + 2, modulo the count,
              // fixes the axis the edge may move along.
              PointF toPoint = drawInfo.getEdgeMidpoints().get(first);
              toPoint = new PointF(toPoint.x + dx + drawInfo.touchOffsetX, toPoint.y + dy + drawInfo.touchOffsetY);
              List<PointF> midPoints = drawInfo.getEdgeMidpoints();
              double vlFromRotate = PolygonShape.angleOf(toPoint, midPoints.get(first));
              double targetVlFromRotate = PolygonShape.angleOf(midPoints.get((first + 2) % midPoints.size()), midPoints.get(first));
              // Only the part of the drag along that axis is kept: the drag length times the
              // cosine of the angle between drag and axis, so a drag of 10 at 60 degrees to the
              // axis moves the edge by 5.
              double projectedDistance = TouchGeometry.distance(toPoint, midPoints.get(first))
                    * Math.cos(Math.toRadians(vlFromRotate - targetVlFromRotate));
              toPoint = PolygonShape.offsetPoint(midPoints.get(first), (float) projectedDistance, targetVlFromRotate + 180.0D);
              // The copy is edited so the real points change only if the hasLongEdge check accepts
              // the result; both endpoints shift by the same amount, which keeps the edge's
              // direction.
              List<PointF> transformedPoints = drawInfo.copyPoints();
              PointF edgeStart = transformedPoints.get(first);
              // first + 1 wraps to 0 for the last edge, so edge i joins vertex i to vertex i + 1.
              PointF edgeEnd = transformedPoints.get((first + 1) % drawInfo.points.size());
              PointF edgeMidpoint = drawInfo.getEdgeMidpoints().get(first);
              edgeStart.x += toPoint.x - edgeMidpoint.x;
              edgeStart.y += toPoint.y - edgeMidpoint.y;
              edgeEnd.x += toPoint.x - edgeMidpoint.x;
              edgeEnd.y += toPoint.y - edgeMidpoint.y;
              if (!PolygonShape.hasLongEdge(transformedPoints)) {
                drawInfo.touchOffsetX += dx;
                drawInfo.touchOffsetY += dy;
              } else {
                drawInfo.touchOffsetX = 0.0F;
                drawInfo.touchOffsetY = 0.0F;
                drawInfo.points.clear();
                drawInfo.points.addAll(transformedPoints);
              }
            }
          } else {
            // Without the visible flag, dragging an edge handle moves the whole shape.
            drawInfo.translate(dx, dy);
          }
        }
      } else {
        drawInfo.translate(dx, dy);
      }
    }
    // Every handled drag redraws and reports onItemChanged, and returning true here means the base
    // class's onScroll is not called.
    this.postInvalidate();
    if (this.reshaperChangedListener != null) {
      this.reshaperChangedListener.onItemChanged(selectedItem);
    }
    return true;

  }

  @Override
  public final boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
    Log.i("ReshaperContainerView", "onFling");

    if (selectedItem == null || selectedItem.fillMode == 256) {
      return super.onFling(downEvent, moveEvent, velocityX, velocityY);
    }
    // While a selected item has a mode other than 256 the fling is dropped and the base class
    // never sees it.
    return false;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Items are drawn in list order, so later items appear on top.
    for (PolygonShape drawInfo: this.items) {
      canvas.save();
      if (drawInfo.isActive()) {
        drawInfo.outlinePath.reset();
        // Sixteen floats hold four segments of four coordinates, one per edge; segment j runs from
        // vertex j to the next vertex, wrapping back to vertex 0.
        float[] outlinePoints = new float[16];
        int size = drawInfo.points.size();

        int j;
        PointF end;
        PointF start;
        for(j = 0; j < size; ++j) {
          start = drawInfo.points.get(j);
          end = drawInfo.points.get((j + 1) % size);
          outlinePoints[j * 4 + 0] = start.x;
          outlinePoints[j * 4 + 1] = start.y;
          outlinePoints[j * 4 + 2] = end.x;
          outlinePoints[j * 4 + 3] = end.y;
        }

        drawInfo.paint.setColor(Color.WHITE);
        drawInfo.paint.setAlpha(136);
        drawInfo.paint.setStrokeWidth((float)drawInfo.context.getResources().getDimensionPixelSize(R.dimen.xj));
        canvas.drawLines(outlinePoints, drawInfo.paint);
        drawInfo.outlinePath.reset();
        List<PointF> ctrlPoints = drawInfo.getControlPoints();// 控制点
        // With the visible flag set, control points are taken in pairs, 2i and 2i + 1 wrapping to
        // 0; each point gets a circle, and the array is refilled pair by pair and drawn as lines
        // once after the loop.
        if (drawInfo.visible) {
          drawInfo.paint.setColor(Color.WHITE);
          drawInfo.paint.setAlpha(255);
          drawInfo.paint.setStrokeWidth((float)drawInfo.context.getResources().getDimensionPixelSize(R.dimen.xj));

          // draw control lines:
          for(int i = 0; i < size; ++i) {
            // dragPoint and scalePoint are reused as scratch holders for the current pair.
            drawInfo.dragPoint = ctrlPoints.get(i * 2 + 0);
            drawInfo.scalePoint = ctrlPoints.get((i * 2 + 1) % ctrlPoints.size());
            outlinePoints[i * 4 + 0] = drawInfo.dragPoint.x;
            outlinePoints[i * 4 + 1] = drawInfo.dragPoint.y;
            outlinePoints[i * 4 + 2] = drawInfo.scalePoint.x;
            outlinePoints[i * 4 + 3] = drawInfo.scalePoint.y;
            canvas.drawCircle(drawInfo.dragPoint.x, drawInfo.dragPoint.y, (float)drawInfo.context.getResources().getDimensionPixelSize(R.dimen.xi) / 2.0F, drawInfo.paint);
            canvas.drawCircle(drawInfo.scalePoint.x, drawInfo.scalePoint.y, (float)drawInfo.context.getResources().getDimensionPixelSize(R.dimen.xi) / 2.0F, drawInfo.paint);
          }

          drawInfo.paint.setStrokeWidth((float)drawInfo.context.getResources().getDimensionPixelSize(R.dimen.xi));
          canvas.drawLines(outlinePoints, drawInfo.paint);
        }

        // Icons are drawn only when rotateIcon and borderIcon both exist; each is centered on its
        // vertex, with lastAction and touchMode holding its half height and half width.
        if (drawInfo.rotateIcon != null && drawInfo.borderIcon != null) {
          boolean drawStickerForDel = false;

          for(int i = 0; i < drawInfo.points.size(); ++i) {

            drawInfo.touchPoint = drawInfo.points.get(i);

            // Vertex 0 of a pressed item gets borderIcon; otherwise, where canHandle allows, a
            // visible item shows scaleIcon on the vertex the mode picks and mirrorIcon on the rest
            // when bit 0x400 is set, else deleteIcon, and an item without the visible flag shows
            // rotateIcon.
            drawStickerForDel = drawInfo.pressed && i == 0;
            drawInfo.flipIcon = null;
            if (drawStickerForDel) {
              drawInfo.flipIcon = drawInfo.borderIcon;
              drawInfo.lastAction = drawInfo.flipIcon.getIntrinsicHeight() / 2;
              drawInfo.touchMode = drawInfo.flipIcon.getIntrinsicWidth() / 2;
            } else if (drawInfo.canHandle(i)) {
              if (drawInfo.visible) {
                if ((drawInfo.fillMode & 0x400) != 0) {
                  if (i == drawInfo.indexOfFirstBit(drawInfo.fillMode)) {
                    drawInfo.flipIcon = drawInfo.scaleIcon;
                  } else {
                    drawInfo.flipIcon = drawInfo.mirrorIcon;
                  }
                } else {
                  drawInfo.flipIcon = drawInfo.deleteIcon;
                }

                drawInfo.lastAction = drawInfo.flipIcon.getIntrinsicHeight() / 2;
                drawInfo.touchMode = drawInfo.flipIcon.getIntrinsicWidth() / 2;
              } else {
                drawInfo.flipIcon = drawInfo.rotateIcon;
                int first = drawInfo.indexOfFirstBit(drawInfo.fillMode);
                if ((drawInfo.fillMode & 0x400) != 0 && i == first) {
                  drawInfo.lastAction = drawInfo.scaleIcon.getIntrinsicHeight() / 2;
                  drawInfo.touchMode = drawInfo.scaleIcon.getIntrinsicWidth() / 2;
                } else {
                  drawInfo.lastAction = drawInfo.flipIcon.getIntrinsicHeight() / 2;
                  drawInfo.touchMode = drawInfo.flipIcon.getIntrinsicWidth() / 2;
                }
              }
            }

            if (drawInfo.flipIcon != null) {
              drawInfo.flipIcon.setBounds((int)drawInfo.touchPoint.x - drawInfo.touchMode, (int)drawInfo.touchPoint.y - drawInfo.lastAction, (int)drawInfo.touchPoint.x + drawInfo.touchMode, (int)drawInfo.touchPoint.y + drawInfo.lastAction);
              drawInfo.flipIcon.draw(canvas);
            }
          }
        }
      }

      // Selected items also get red outlines from computeHandleQuad for each vertex, sized by
      // computeHitRadius, and then rotateIcon centered on getCenter.
      if (drawInfo.selected) {
        drawInfo.outlinePath.reset();
        float[] outlinePoints = new float[16];
        float scale = drawInfo.computeHitRadius();
        int i = 0;

        while (true) {
          if (i >= drawInfo.points.size()) {
            PointF p = drawInfo.getCenter();
            if (drawInfo.rotateIcon != null) {
              int iconWidth = drawInfo.rotateIcon.getIntrinsicWidth() / 2;
              int iconHeight = drawInfo.rotateIcon.getIntrinsicHeight() / 2;
              drawInfo.rotateIcon.setBounds((int)p.x - iconWidth, (int)p.y - iconHeight, (int)p.x + iconWidth, (int)p.y + iconHeight);
              drawInfo.rotateIcon.draw(canvas);
            }
            break;
          }

          List<PointF> rectPoints = drawInfo.computeHandleQuad(i, scale);
          int j = 0;

          while (j < drawInfo.points.size()) {
            PointF p0 = rectPoints.get(j++);
            // j wraps to 0 for the last corner so each quad closes.
            PointF p1 = rectPoints.get(j % drawInfo.points.size());
            outlinePoints[i * 4 + 0] = p0.x;
            outlinePoints[i * 4 + 1] = p0.y;
            outlinePoints[i * 4 + 2] = p1.x;
            outlinePoints[i * 4 + 3] = p1.y;
            drawInfo.paint.setColor(Color.RED);
            drawInfo.paint.setStrokeWidth((float)drawInfo.context.getResources().getDimensionPixelSize(R.dimen.xj));
            canvas.drawLines(outlinePoints, drawInfo.paint);
          }

          ++i;
        }
      }

      // Matches the save at the top of each pass so one item's drawing state never carries into
      // the next.
      canvas.restore();
    }

  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event) {
    // The base class sees every event; true is returned only while an item is selected, and on
    // Android a false result for a down means the rest of that gesture is not delivered to this
    // view.
    super.onTouchEvent(event);
    return this.getSelected() != null;
  }

  /**
   * Corners go top-left, top-right, bottom-right, bottom-left, so edge 0 is the top edge and edge
   * 2 the bottom.
   */
  public final PolygonShape addSticker(String tag, RectF rect, boolean pressed) {
    List<PointF> rectPoints = new ArrayList<>();
    rectPoints.add(new PointF(rect.left, rect.top));
    rectPoints.add(new PointF(rect.right, rect.top));
    rectPoints.add(new PointF(rect.right, rect.bottom));
    rectPoints.add(new PointF(rect.left, rect.bottom));
    return this.addSticker(tag, rectPoints, pressed);
  }

  /**
   * Builds the shape but does not add it to items, so it is neither drawn nor hit tested until
   * passed to addItem.
   */
  public final PolygonShape addSticker(String tag, List<PointF> list, boolean pressed) {
    Logger.debug("ReshaperContainerView", "addSticker: ");
    super.initialFitPending = false;
    PolygonShape sticker = new PolygonShape(this.getContext());
    sticker.setPoints(list);
    sticker.pressed = pressed;
    sticker.tag = tag;
    postInvalidate();
    return sticker;
  }

  /**
   * Appends at the end, so the new item is drawn on top and hit first in onDown.
   */
  public final void addItem(PolygonShape sticker, boolean select) {
    items.add(sticker);
    if (select) this.setSelected(sticker);
    postInvalidate();
  }

  public final void removeAllItems() {
    Log.i("ReshaperContainerView", "removeAllStickerViews");
    this.items.clear();
    this.selectedItems.clear();
    // Also drops every scheduled unhighlight callback; setSelected(null) then sends
    // onItemSelected(null).
    this.handler.removeCallbacksAndMessages(null);
    this.setSelected(null);
    this.invalidate();
  }

  public PolygonShape getSelected() {
    return selectedItem;
  }

  /**
   * Sets the visible flag on every item; onScroll and onDraw use it to choose between reshaping
   * and moving, and between handle icons.
   */
  public void setStretchMode(boolean visible) {
      Iterator<PolygonShape> iter = this.items.iterator();
      while (iter.hasNext()) {
        PolygonShape stickerView = iter.next();
        stickerView.visible = visible;
      }
      postInvalidate();
  }

  /**
   * Unlocks any multi-selection and the previous item, locks the new one and cancels every pending
   * handler callback so a scheduled unhighlight cannot unlock the item just selected; reselecting
   * the same item keeps it locked, and null clears the selection and still notifies.
   */
  public void setSelected(PolygonShape sticker) {
    if (!this.selectedItems.isEmpty()) {
      Iterator<PolygonShape> iter = this.selectedItems.iterator();
      while (iter.hasNext()) {
        iter.next().locked = false;
      }
      this.selectedItems.clear();
    }
    if (this.selectedItem != null && !this.selectedItem.equals(sticker)) {
      this.selectedItem.locked = false;

    }
    if (sticker != null) {
      sticker.locked = true;
      this.handler.removeCallbacksAndMessages(null);
    }
    this.postInvalidate();
    this.selectedItem = sticker;

    if (reshaperEventListener != null) {
      reshaperEventListener.onItemSelected(sticker);
    }
  }

  /**
   * Applies one matrix to every item and sends a single onItemsChanged.
   */
  public final void applyMatrix(Matrix matrix) {
    Iterator<PolygonShape> iter = items.iterator();

    while (iter.hasNext()) {
      PolygonShape stickerView = iter.next();
      stickerView.transform(matrix);
    }
    this.postInvalidate();
    if (reshaperChangedListener != null) {
      reshaperChangedListener.onItemsChanged();
    }
  }

  /**
   * The sticker is the callback token, so a new call cancels only that sticker's earlier timer;
   * one second later its locked flag is cleared unless setSelected or removeAllItems empties the
   * handler first.
   */
  public final void scheduleUnhighlight(PolygonShape sticker) {
        handler.removeCallbacksAndMessages(sticker);
        long time = SystemClock.uptimeMillis() + 1000L;
        handler.postAtTime(() -> ReshaperContainerView.this.unhighlight(sticker), sticker, time);
  }

  private void unhighlight(PolygonShape sticker) {
      sticker.locked = false;
      postInvalidate();
  }

  /**
   * Tries 1.5, 1.4 and so on down to 1.0 on a new PolygonShape built from the sticker and returns
   * the first scale whose points all lie inside bounds; a shape that fits at 1.3 but not 1.4 gives
   * 1.3, and if none fits, 1.0, the last one tried, is returned.
   */
  public static float findFittingScale(PolygonShape sticker, RectF bounds) {
    float targetScale = 0.0f;
    for(int s = 15; s >= 10; --s) {
      float scale = (float)s / 10.0F;
      targetScale = scale;
      PolygonShape drawInfo = new PolygonShape(sticker);
      drawInfo.scale(scale);
      List<PointF> points = drawInfo.copyPoints();
      boolean outOfBound = false;
      Iterator<PointF> iterator = points.iterator();

      while (iterator.hasNext()) {
        PointF point = iterator.next();
        // RectF.contains excludes the right and bottom edges, so a point exactly on them counts as
        // outside.
        if (!bounds.contains(point.x, point.y)) {
          outOfBound = true;
          break;
        }
      }

      if (!outOfBound) {
        break;
      }
    }

    return targetScale;
  }

  /**
   * With this evaluator and interpolator the value rises from from to to and comes back to from.
   */
  private ValueAnimator createScaleAnimator(float from, float to, int duration) {
      ValueAnimator valueAnimator = ValueAnimator.ofFloat(from, to);
      valueAnimator.setDuration((long)duration);
      valueAnimator.setInterpolator(new SineInterpolator());
      valueAnimator.setEvaluator(new FloatPairEvaluator());
      return valueAnimator;
    }

  /**
   * The previous animator loses its listeners before end(), so ending it runs none of its update
   * or cancel callbacks on its sticker.
   */
  public final void animateScale(PolygonShape sticker, float from, float to, int duration) {
    if (animator != null) {
      animator.removeAllUpdateListeners();
      animator.removeAllListeners();
      animator.end();
    }

    animator = createScaleAnimator(from, to, duration);
    // Points are captured once and each frame restores them before scaling, so frames do not
    // compound: a value of 1.1 means 1.1 times the captured shape.
    List<PointF> originalPoints = sticker.copyPoints();
    animator.addUpdateListener((animation) -> onAnimationUpdate(sticker, originalPoints, animation));
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public final void onAnimationStart(Animator animation) {
      }

      @Override
      public final void onAnimationCancel(Animator animation) {
        // A cancel puts the sticker back at its pre-pulse points; the end callback needs no work
        // because the last frame evaluates to the start value.
        sticker.copyPointsFrom(originalPoints);
        if (ReshaperContainerView.this.reshaperChangedListener != null) {
          ReshaperContainerView.this.reshaperChangedListener.onItemChanged(sticker);
        }

        ReshaperContainerView.this.postInvalidate();
      }

      @Override
      public final void onAnimationEnd(Animator animation) {
      }

      @Override
      public final void onAnimationRepeat(Animator animation) {
      }
    });
    animator.start();
  }


  private void onAnimationUpdate(PolygonShape sticker, List<PointF> originalPoints, ValueAnimator animation) {
    float value = (Float)animation.getAnimatedValue();
    sticker.copyPointsFrom(originalPoints);
    sticker.scale(value);
    if (this.reshaperChangedListener != null) {
      this.reshaperChangedListener.onItemChanged(sticker);
    }
    this.postInvalidate();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops the pulse without running its callbacks when the view leaves the window.
    if (animator != null) {
      animator.removeAllUpdateListeners();
      animator.removeAllListeners();
      animator.end();
    }

  }

  /**
   * Every method has an empty default, so a listener overrides only the events it needs.
   */
  public interface ReshaperEventListener {
    default void onItemPressed(PolygonShape sticker) {
    }

    default void onItemReleased(PolygonShape sticker) {
    }

    default void onEmptyPressed() {
    }

    default void onClick(PolygonShape sticker) {
    }

    default void onItemSelected(PolygonShape sticker) {
    }
  }

  /**
   * All three must be implemented; onItemsChanged follows changes to every item at once, the other
   * two name a single item.
   */
  public interface ReshaperChangedListener {
    void onItemChanged(PolygonShape sticker);

    void onItemRemoved(PolygonShape sticker);

    void onItemsChanged();
  }

  final class FloatPairEvaluator implements TypeEvaluator {
    private FloatPairEvaluator() {
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
      Float start = (Float) startValue;
      Float end = (Float) endValue;
      if (fraction < 0.5) {
        return (end - start) * 2.0F * fraction + start;
      } else {
        return (end - start) * 2.0F * (1 - fraction) + start;
      }
    }
  }

  final class SineInterpolator implements TimeInterpolator {
    private SineInterpolator() {
    }

    @Override
    public final float getInterpolation(float input) {
      // Maps 0.25 to about 0.354, 0.5 to 0.5, 0.75 to about 0.646 and 1 to 1; the slope is steep
      // at both ends and flat in the middle, so the pulse lingers near its peak.
      return input <= 0.5 ? (float) Math.sin(input * Math.PI) / 2.0F : (float) (2.0 - Math.sin(input * Math.PI)) / 2.0F;
    }
  }

}
