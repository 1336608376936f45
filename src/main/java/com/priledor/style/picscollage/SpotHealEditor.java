/*
 * Removes spots from the image by inpainting. While one finger drags, a magnifier shows the area
 * under it with a circle of the brush size. Lifting that finger inpaints a circle at the touch
 * point, mapped into bitmap coordinates, on a working copy of the image. Each heal pushes before
 * and after copies onto an undo stack, and undo/redo replace the working bitmap with one of them.
 * A second finger cancels the heal for that gesture. onEnter must run first because it creates the
 * views, the history and the working bitmap that touch handling uses. applyEdit hands the working
 * bitmap to the edit state.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lantavel.colorcam.engine.utils.ImageProc;
import com.lantavel.colorcam.widget.CircleSizeSelectView;
import com.lantavel.colorcam.widget.ZoomGPUImageView;

import java.lang.ref.WeakReference;

public final class SpotHealEditor extends BaseFeatureEditor implements View.OnTouchListener {
  /**
   * The last accepted touch position in view coordinates. It moves only when the finger has
   * travelled at least 5dp since the last update.
   */
  private PointF touchPoint;

  private SpotCursorView spotView;
  private RelativeLayout cursorLayer;
  private CircleIndicatorView sizePreview;

  private UndoStack historyStack;
  private Bitmap workBitmap;
  /**
   * Index chosen in the size selector; spotRadius turns it into pixels.
   */
  private int brushSize;
  private int holdDelayMs = 500;
  /**
   * Static, so it is shared by all instances: the hint toast appears at most once per process.
   */
  private static boolean hintShown = false;
  /**
   * Static flag set to 1 once a second pointer goes down or up. It goes back to 0 at the next
   * ACTION_DOWN or on the ACTION_UP that ends a multi-touch gesture.
   */
  private static int multiTouch;

  private final SpotHealEditor.SpotHideHandler hideHandler = new SpotHealEditor.SpotHideHandler(this);

  public SpotHealEditor(Activity activity, Bundle state) {
    super(activity, state);
  }

  @Override public final void onEnter(int entryId) {
    super.onEnter(entryId);
    // Scrolling and double-tap are turned off so that single-finger drags reach this editor's
    // touch listener instead of panning the image.
    zoomImageView.setScrollEnable(false);
    // Starts at index 2; the selector below is set to the same value.
    brushSize = 2;
    zoomImageView.setDoubleTapDisabled(true);

    if (!hintShown) {
        // The hint toast is shown 500ms after entering.
        new Handler().postDelayed(this::tryExit, 500);
    }

    touchPoint = new PointF();
    spotView = new SpotCursorView(context);
    sizePreview = new CircleIndicatorView(context);
    spotView.setCustomDrawCallback((canvas, destRect, drawOffsetX, drawOffsetY) -> {
        drawSpot(canvas, destRect, drawOffsetX, drawOffsetY);
    });
    historyStack = new UndoStack();
    historyStack.maxSize = 5;

    cursorLayer = new RelativeLayout(context);
    cursorLayer.addView(spotView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    sizePreview.setVisibility(View.INVISIBLE);
    overlayContainer.addView(sizePreview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    zoomImageView.setOnTouchListener(this);
    View mc = View.inflate(context, R.layout.oe, null);
    CircleSizeSelectView sizeSelector = (CircleSizeSelectView) mc.findViewById(R.id.b2n);
    sizeSelector.setCurrentSelect(brushSize);
    sizeSelector.setSelectChangedListener((position) -> onSizeSelected(position));
    menuContainer.addView(mc);
    historyStack.clear();
    // A mutable ARGB_8888 copy, so inpainting does not change the edit state's bitmap until
    // applyEdit.
    workBitmap = getEditState().getCurrentBitmap().copy(Bitmap.Config.ARGB_8888, true);
  }

  /**
   * Shows the hint centred on screen (gravity 17 is Gravity.CENTER) and records that it has been
   * shown.
   */
  private void tryExit() {
    Toast toast = Toast.makeText(context, R.string.ano, Toast.LENGTH_LONG);
    toast.setGravity(17, 0, 0);
    toast.show();
    hintShown = true;
  }

  /**
   * Called by the magnifier after it draws the image. The circle is drawn at the centre minus the
   * shift used to keep the source area inside the image, so it still marks the real touch point
   * near an edge: a shift of 20px to the right draws the circle 20px left of centre.
   */
  private void drawSpot(Canvas canvas, RectF destRect, float dx, float dy) {
    canvas.drawCircle(destRect.centerX() - dx, destRect.centerY() - dy, spotRadius(brushSize), sizePreview.paint);
  }

  /**
   * Previews the new size as a circle in the middle of the preview view, then hides it after the
   * usual delay.
   */
  private void onSizeSelected(int position) {
    this.brushSize = position;
    PointF position1 = new PointF(((float) (sizePreview.getWidth() / 2)), (float) (sizePreview.getHeight() / 2));
    this.showSpotAt(position1, spotRadius(brushSize));
    scheduleHide(holdDelayMs);
  }

  /**
   * Restores scrolling and detaches this editor as the zoom view's touch listener.
   */
  @Override public final void onExit(int entryId) {
    super.onExit(entryId);
    zoomImageView.setScrollEnable(true);
    zoomImageView.setOnTouchListener(null);
  }

  @Override protected final void applyEdit() {
    getEditState().updateBitmap(workBitmap, false);
    super.applyEdit();
  }

  @Override protected final int getTitleRes() {
    return R.string.ahx;
  }

  @Override protected final boolean isZoomEnabled() {
    return true;
  }

  /**
   * Shows the unedited bitmap for comparison; enableFilter switches back to the working copy.
   */
  @Override public final void disableFilter() {
    editViewHandler.setBitmap(getEditState().getCurrentBitmap());
  }

  @Override public final void enableFilter() {
    editViewHandler.setBitmap(workBitmap);
  }

  @Override public final boolean onTouch(View v, MotionEvent event) {
    // Masking with 255 (ACTION_MASK) removes the pointer index, so secondary pointer events match
    // the POINTER cases.
    switch (event.getAction() & 255) {
      case MotionEvent.ACTION_DOWN:
        // touchPoint is set to the down position, so the fall-through below measures a distance of
        // 0 and returns early: the magnifier first appears on a real move.
        multiTouch = 0;
        touchPoint.set(event.getX(), event.getY());
        // falls through to the move handling

      case MotionEvent.ACTION_MOVE:
        // Once a second finger has been seen, every move just removes the magnifier for the rest
        // of the gesture.
        if (multiTouch == 1) {
          removeSpotView();
          return false;
        } else {
          float dx = touchPoint.x - event.getX();
          float dy = touchPoint.y - event.getY();
          float distance = (float) Math.sqrt(dx * dx + dy * dy);
          // Distance is converted to dp: at density 3, a 12px move is 4dp and is ignored.
          float dipDistance = distance / context.getResources().getDisplayMetrics().density;
          boolean shouldIgnore = dipDistance < 5;
          if (shouldIgnore) {
            return false;
          }
          // Updated only on accepted moves, so ACTION_UP heals at the last accepted point rather
          // than exactly where the finger lifted.
          touchPoint.set(event.getX(), event.getY());
          showSpotAt(touchPoint, spotRadius(brushSize));

          // Area of the view around the touch point that the magnifier shows
          spotView.sourceRect.set(touchPoint.x - spotView.magnifierSize / 2, touchPoint.y - spotView.magnifierSize / 2,
              touchPoint.x + spotView.magnifierSize / 2, touchPoint.y + spotView.magnifierSize / 2);
          // destRect and displayRect are set once: destRect inside the magnifier bitmap, inset by
          // the border width, and displayRect on screen at the margin.
          if (spotView.destRect.isEmpty()) {
            spotView.destRect.set(spotView.borderWidth, spotView.borderWidth,
                spotView.magnifierSize + spotView.borderWidth, spotView.magnifierSize + spotView.borderWidth);
            spotView.displayRect.set(spotView.margin, spotView.margin,
                spotView.magnifierSize + spotView.margin, spotView.magnifierSize + spotView.margin);
          }
          // Move the magnifier to the other side when the finger covers it
          if (spotView.displayRect.contains((int) touchPoint.x, (int) touchPoint.y)) {
            // A touch on the left half sends the magnifier to the right side, and otherwise to the
            // left.
            if (touchPoint.x < zoomImageView.getWidth() / 2) {
              spotView.showOnRight = true;
              spotView.displayRect.set(zoomImageView.getWidth() - spotView.margin - spotView.magnifierSize,
                  spotView.margin, zoomImageView.getWidth() - spotView.margin,
                  spotView.magnifierSize + spotView.margin);
            } else {
              spotView.showOnRight = false;
              spotView.displayRect.set(spotView.margin, spotView.margin,
                  spotView.magnifierSize + spotView.margin, spotView.magnifierSize + spotView.margin);
            }
          }
          float shiftY = 0.0F;
          // The bitmap's bounds are mapped through the display matrix to give the image's
          // on-screen rectangle.
          spotView.imageBounds.set(0.0F, 0.0F, workBitmap.getWidth(), workBitmap.getHeight());
          zoomImageView.getDisplayMatrix(null).mapRect(spotView.imageBounds);
          // Keep the source area inside the displayed image
          float shiftX;
          // If the source area sticks out past an edge, it is shifted back inside: a source left
          // of -20 against an image left of 0 gives shiftX = 20.
          if (spotView.sourceRect.left < spotView.imageBounds.left) {
            shiftX = spotView.imageBounds.left - spotView.sourceRect.left;
          } else if (spotView.sourceRect.right > spotView.imageBounds.right) {
            shiftX = spotView.imageBounds.right - spotView.sourceRect.right;
          } else {
            shiftX = 0.0F;
          }
          if (spotView.sourceRect.top < spotView.imageBounds.top) {
            shiftY = spotView.imageBounds.top - spotView.sourceRect.top;
          } else if (spotView.sourceRect.bottom > spotView.imageBounds.bottom) {
            shiftY = spotView.imageBounds.bottom - spotView.sourceRect.bottom;
          }
          // Converts to coordinates relative to the image's top-left corner, then applies the
          // shift that keeps the area inside the image.
          spotView.sourceRect.offset(-spotView.imageBounds.left, -spotView.imageBounds.top);
          spotView.sourceRect.offset(shiftX, shiftY);
          // Bitmap pixels per screen pixel: a 2000px-wide bitmap shown 1000px wide gives 2, so a
          // source span of 100..300 becomes 200..600 in the bitmap.
          float bitmapScale = workBitmap.getWidth() / spotView.imageBounds.width();
          spotView.bitmapSrcRect.set((int) (spotView.sourceRect.left * bitmapScale),
              (int) (spotView.sourceRect.top * bitmapScale), (int) (spotView.sourceRect.right * bitmapScale),
              (int) (spotView.sourceRect.bottom * bitmapScale));
          spotView.canvas.drawBitmap(workBitmap, spotView.bitmapSrcRect, spotView.destRect, spotView.bitmapPaint);
          if (spotView.customDrawCallback != null) {
            spotView.customDrawCallback.customize(spotView.canvas, spotView.destRect, shiftX, shiftY);
          }
          // The rectangle is grown by half the border width so the stroke is centred on the edge,
          // then shrunk back so destRect is unchanged for the next move.
          spotView.destRect.inset(-spotView.borderWidth / 2, -spotView.borderWidth / 2);
          spotView.canvas.drawRoundRect(spotView.destRect, spotView.cornerRadius, spotView.cornerRadius,
              spotView.borderPaint);
          spotView.destRect.inset(spotView.borderWidth / 2, spotView.borderWidth / 2);
          spotView.setImageBitmap(spotView.magnifierBitmap);
          if (spotView.showOnRight) {
            spotView.setLayoutParams(spotView.rightLayoutParams);
          } else {
            spotView.setLayoutParams(spotView.leftLayoutParams);
          }

          // The cursor layer is added only if it is not already attached, so repeated moves do not
          // add it twice.
          if (cursorLayer.getParent() == null) {
            overlayContainer.addView(cursorLayer);
          }

          break;
        }
      // Only the size preview is hidden on cancel; no heal is applied.
      case MotionEvent.ACTION_CANCEL:
        scheduleHide(holdDelayMs);
        break;

      case MotionEvent.ACTION_UP:
        scheduleHide(holdDelayMs);
        // The UP that ends a multi-touch gesture only resets the flag. A single-finger gesture
        // removes the magnifier and heals at touchPoint.
        if (multiTouch == 1) {
          multiTouch = 0;
        } else {
          removeSpotView();
          v.performClick();
          return doSpot((ZoomGPUImageView) v, touchPoint.x, touchPoint.y);
        }
        break;
      // A second finger removes the magnifier, hides the preview at once, and marks the gesture as
      // multi-touch.
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
        removeSpotView();
        scheduleHide(0);
        multiTouch = 1;
        break;

      default:
        break;
    }

    return false;
  }

  /**
   * The display matrix is inverted in place, so it maps screen points to bitmap points. Its
   * scale-x entry converts the screen-space radius into bitmap pixels.
   */
  private boolean doSpot(ZoomGPUImageView view, float x, float y) {
    showSpotAt(new PointF(x, y), spotRadius(brushSize));
    scheduleHide(holdDelayMs);
    Matrix m = view.getDisplayMatrix(null);
    m.invert(m);

    float[] bmPt = { x, y };
    m.mapPoints(bmPt);
    float[] mValues = new float[9];
    m.getValues(mValues);
    float scale = mValues[0];
    Bitmap before = null;
    // The previous step's after bitmap is reused as the new before bitmap instead of copying
    // again. If there is no step yet, a fresh copy is made. If that copy runs out of memory,
    // before stays null and the heal is applied without a history entry.
    UndoableAction lastAction = historyStack.undoStack.peekFirst();
    if (lastAction != null && lastAction instanceof BitmapHistoryStep) {
      before = ((BitmapHistoryStep) lastAction).afterBitmap;
    } else {
      try {
        before = workBitmap.copy(Bitmap.Config.ARGB_8888, true);
      } catch (OutOfMemoryError e) {
        // out of memory
      }
    }

    float radius = spotRadius(brushSize) * scale;
    // The radius is capped at 2% of the bitmap's shorter side. Example: a 1000px view with
    // brushSize 2 gives 28px, times a scale of 3 gives 84, but a 3000x2000 bitmap caps it at 40.
    radius = Math.min(radius, Math.min(workBitmap.getWidth(), workBitmap.getHeight()) * 0.02f);

    // Source and destination are the same bitmap, so the heal is written directly into workBitmap.
    ImageProc.inpaint(workBitmap, workBitmap, new PointF(bmPt[0], bmPt[1]), radius);
    editViewHandler.setBitmap(workBitmap);

    if (before != null) {
      try {
        // A separate copy is stored as the after state, so later heals on workBitmap do not change
        // this history entry.
        Bitmap after = workBitmap.copy(Bitmap.Config.ARGB_8888, true);
        SpotHealEditor.BitmapHistoryStep step = new SpotHealEditor.BitmapHistoryStep(before, after);
        historyStack.addAction(step);
        updateButtons();
      } catch (OutOfMemoryError e) {
        // out of memory
      }
    }
    return false;
  }

  private void showSpotAt(PointF positionPt, float size) {
    hideHandler.removeMessages(1);
    sizePreview.setVisibility(View.VISIBLE);
    sizePreview.showCircle(positionPt, size);
  }

  private float spotRadius(int brushSize) {
    // Same formula as BrushEditor's preview: index 2 on a 1000px-wide view gives 28px.
    return (0.014F + 0.007F * brushSize) * zoomImageView.getWidth();
  }

  /**
   * Any pending hide is dropped first, so only the most recent request takes effect.
   */
  private void scheduleHide(long delay) {
    hideHandler.removeMessages(1);
    hideHandler.sendEmptyMessageDelayed(1, delay);
  }

  @Override public final void undo() {
    historyStack.undo();
  }

  @Override public final void redo() {
    historyStack.redo();
  }

  @Override public final void updateButtons() {
    editViewHandler.setUndoEnabled(historyStack != null && historyStack.canUndo());
    editViewHandler.setRedoEnabled(historyStack != null && historyStack.canRedo());
  }

  private void removeSpotView() {
    // Removes the layer only while it is attached, so calling this repeatedly or before the first
    // move does nothing.
    if (cursorLayer != null && cursorLayer.getParent() != null) {
      overlayContainer.removeView(cursorLayer);
    }
  }

  /**
   * Both undo and execute show the stored bitmap and make workBitmap a fresh copy of it, so later
   * inpainting never changes the stored snapshots.
   */
  final class BitmapHistoryStep implements UndoableAction {
    private Bitmap beforeBitmap;
    Bitmap afterBitmap;

    BitmapHistoryStep(Bitmap before, Bitmap after) {
      this.beforeBitmap = before;
      this.afterBitmap = after;
    }

    @Override public final void undo() {
      if (beforeBitmap != null) {
        editViewHandler.setBitmap(beforeBitmap);
        workBitmap = beforeBitmap.copy(Bitmap.Config.ARGB_8888, true);
      }
    }

    @Override public final void execute() {
      if (afterBitmap != null) {
        editViewHandler.setBitmap(afterBitmap);
        workBitmap = afterBitmap.copy(Bitmap.Config.ARGB_8888, true);
      }
    }
  }

  /**
   * Message 1 hides sizePreview. It holds the editor only weakly, so a pending message does not
   * keep the editor alive.
   */
  static final class SpotHideHandler extends Handler {
    private final WeakReference<SpotHealEditor> ownerRef;

    SpotHideHandler(SpotHealEditor editor) {
      this.ownerRef = new WeakReference<>(editor);
    }

    @Override public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == 1) {
        SpotHealEditor editor = this.ownerRef.get();
        if (editor != null && editor.sizePreview != null) {
          editor.sizePreview.setVisibility(View.INVISIBLE);
        }
      }
    }
  }
}
