package com.priledor.style.picscollage;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * One finger draws shapes onto a copy of the bitmap; two fingers pan and zoom through the image
 * matrix. Each finished shape is pushed to the undo stack.
 */
public final class DoodleImageView extends AppCompatImageView implements UndoStack.StepListener {

  public interface DoodleListener {
    void onDoodleStart();

    void onDoodleEnd();
  }

  // Global Params
  private float brushSize, cursorRadius;
  private static final float PAINT_STROKE_WIDTH = DisplayUtils.dpToPx(2);// init cursor width.
  /**
   * baseBitmap holds the committed strokes. doodleBitmap is base plus the shape in progress and is
   * rebuilt every frame.
   */
  private Bitmap baseBitmap, doodleBitmap, sourceBitmap;
  private Canvas baseCanvas, doodleCanvas;
  private boolean touching = false;// touch status of current view.
  private boolean multiTouch = false;// multiTouch or singleTouch.
  private int paintType = 0;// current paint type.(0,1,2,3 for Hand,Line,Round,Arrow.)
  private int pathColor = Color.CYAN;// current paint color.
  private Paint pathPaint, bitmapPaint, cursorPaint;
  private boolean effectHidden = false;// hides the doodle layer.

  // bitmap based matrix related.
  private Matrix currentMatrix; // the current matrix during touch.
  private Matrix fitMatrix = new Matrix(); // transform the bitmap to fit view.
  private Matrix savedMatrix = new Matrix();// save value for multi-touch.
  private RectF srcRect = new RectF(); // selected rectangle portion of the bitmap.
  private RectF dstRect = new RectF(); // where to map the srcRect onto view.
  private float startScale = 1.0f, scale = 1.0f, fitScale = 1.0f;// current scale value.
  private float imageX, imageY;// touch position mapped into image coordinates.
  private PointF pivot = new PointF(); // the pivot will be the center of two fingers.
  private float[] imageBounds = new float[4];
  private float lastTouchX, lastTouchY;
  private float initialSpan = 0f;// initial distance between two fingers.
  private PointF downPoint = new PointF();// down point for single-touch.
  private PointF midPoint = new PointF();

  // Animator and other callback related.
  private MatrixAnimator matrixAnimator;// animate matrix scale and translate.
  private DoodleListener paintListener;

  // State related variables.
  private boolean drawing = false;// whether the user is currently drawing
  private float dragStartX, dragStartY;// start point of the current drag
  private DoodleAction currentAction;

  public UndoStack history = new UndoStack();

  private DoodleImageView(Context context, byte b) {
    super(context, null);
    setDrawingCacheEnabled(true);
    this.brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
        this.getResources().getDisplayMetrics());
    this.cursorRadius = this.brushSize * 1.25f;
    this.pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.pathPaint.setStyle(Paint.Style.STROKE);
    // fitScale is still 1 here. updateFitScale sets the width again once the size is known.
    this.pathPaint.setStrokeWidth(brushSize / fitScale);// divide by fitScale.
    this.pathPaint.setDither(true);
    this.pathPaint.setColor(pathColor);
    this.pathPaint.setStrokeJoin(Paint.Join.ROUND);// handPaint style.
    this.pathPaint.setStrokeCap(Paint.Cap.ROUND);
    this.pathPaint.setPathEffect(new CornerPathEffect(4));
    // SRC_ATOP paints only where the bitmap is already opaque, so strokes never fill transparent
    // areas.
    this.pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

    // bitmap paint.
    this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.bitmapPaint.setDither(true);
    this.bitmapPaint.setFilterBitmap(true);

    // cursor paint.
    this.cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.cursorPaint.setStyle(Paint.Style.STROKE);
    this.cursorPaint.setStrokeWidth(PAINT_STROKE_WIDTH);
    this.cursorPaint.setDither(true);
    this.cursorPaint.setStrokeJoin(Paint.Join.ROUND);
    this.cursorPaint.setColor(Color.WHITE);

    // receive undo stack callbacks.
    history.stepListener = DoodleImageView.this;

    // Posted so it runs once the view has a size. Before that, getWidth is 0.
    post(() -> DoodleImageView.this.updateFitScale());// runs on the UI thread after layout.
  }

  public final void setOnPaintListener(DoodleListener doodleListener) {
    paintListener = doodleListener;
  }// called when a user started/completed draw a pic.

  public DoodleImageView(Context context) {
    this(context, (byte) 0);
  }

  /**
   * Both copies are mutable ARGB_8888 so canvases can draw on them. Touch and undo use these
   * canvases, so this must be called first.
   */
  @Override public final void setImageBitmap(Bitmap bitmap) {
    sourceBitmap = bitmap;
    super.setImageBitmap(sourceBitmap);
    doodleBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
    doodleCanvas = new Canvas(doodleBitmap);
    baseBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
    baseCanvas = new Canvas(baseBitmap);
    updateFitScale();
  }

  public final Bitmap getDoodleBitmap() {
    return doodleBitmap;
  }

  /**
   * Only the cap and join change here. The shape class is chosen from paintType at ACTION_DOWN,
   * and values other than 0 to 3 draw by hand.
   */
  public final void setCurrentPaintType(int paintType) {
    this.paintType = paintType;
    switch (paintType) {
      case 0:// hand paint.
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        break;
      case 1:// line paint.
        pathPaint.setStrokeCap(Paint.Cap.BUTT);
        pathPaint.setStrokeJoin(Paint.Join.MITER);
        break;
      case 2:// round paint.
        pathPaint.setStrokeCap(Paint.Cap.BUTT);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        break;
      case 3:// arrow paint.
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        break;
      default:
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        break;
    }
  }

  public final void setPathPaintColor(int pathColor) {
    this.pathColor = pathColor;
    this.pathPaint.setColor(this.pathColor);
  }

  @Override protected final void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    // This method is called when the view should assign itself sizes for itself and its children.
    super.onLayout(changed, left, top, right, bottom);
    if (changed) {
      updateFitScale();
    }
  }

  private void updateFitScale() {
    // dstRect follows the view size even before a bitmap is set.
    dstRect.set(0f, 0f, getWidth(), getHeight());
    if (sourceBitmap == null) {
      fitScale = 1f;
      return;
    }

    float viewWith = getWidth();
    float viewHeight = getHeight();
    float imageWidth = sourceBitmap.getWidth(), imageHeight = sourceBitmap.getHeight();
    // Example: a 2000x1000 image in a 1000x1000 view has aspect 2 > 1, so fitScale = 1000/2000 =
    // 0.5.
    if (imageWidth / imageHeight > viewWith / viewHeight) {
      fitScale = viewWith / imageWidth;// scale fit by width.
    } else {
      fitScale = viewHeight / imageHeight;// scale fit by height.
    }
    // The stroke width is in bitmap pixels, so it has to follow fitScale.
    setBrushSize(brushSize);// when fitScale changes, the brush size must be updated, too.
    fitMatrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
  }

  @SuppressLint("ClickableViewAccessibility")// suppress lint warning.
  @Override public final boolean onTouchEvent(MotionEvent motionEvent) {
    // single touch draws on the doodle bitmap, two fingers pan and zoom the image matrix.
    if (sourceBitmap == null) {
      return false;
    }

    // Switched to MATRIX on the first touch so that setImageMatrix takes effect.
    if (getScaleType() != ImageView.ScaleType.MATRIX) {// set to matrix scale type if we need.
      setScaleType(ImageView.ScaleType.MATRIX);
    }

    lastTouchX = motionEvent.getX();
    lastTouchY = motionEvent.getY();
    // Maps the touch into image space using the corners stored by the last onDraw. With scale 2
    // and no translation, bounds run 0..2W, so a touch at x = W maps to W/2.
    imageX = (lastTouchX - imageBounds[0]) / (imageBounds[2] - imageBounds[0]) * getWidth();
    imageY =
        (lastTouchY - imageBounds[1]) / (imageBounds[3] - imageBounds[1]) * getHeight();
    touching = true;
    // Masking with 255 drops the pointer index, so POINTER_DOWN and POINTER_UP match whichever
    // finger it is.
    switch (motionEvent.getAction() & 255) {
      case MotionEvent.ACTION_DOWN:
        drawing = true;
        dragStartX = imageX;
        dragStartY = imageY;
        this.downPoint.x = imageX;
        this.downPoint.y = imageY;
        // Applies the width for the current zoom before the shape copies the paint.
        setBrushSize(brushSize);
        currentAction = createDoodleAction(this.downPoint, this.paintType, this.pathPaint);
        invalidate();
        if (paintListener != null) {
          paintListener.onDoodleStart();
        }
        break;
      // A second finger ends drawing just like lifting or cancel, so the shape is committed before
      // the pinch starts.
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:

        // finish the current interaction.
        currentMatrix = new Matrix(getImageMatrix());
        if (drawing) {// when drawing completes.
          DoodleAction currentDoodleBaseAction = currentAction;
          // Shapes with no movement are not recorded.
          if (!currentDoodleBaseAction.startPoint.equals(currentDoodleBaseAction.endPoint.x,
              currentDoodleBaseAction.endPoint.y)) {
            // A copy is stored because currentAction is reset and reused.
            DoodleAction actionClone = DoodleAction.copyAction(currentAction);
            DoodleUndoCommand doodleUndoCommand = new DoodleUndoCommand(actionClone);
            // undo() here draws the shape into doodleBitmap and then copies it into baseBitmap,
            // which commits it.
            doodleUndoCommand.undo();// draw the action onto the bitmaps.
            history.addAction(doodleUndoCommand);
            Logger.debug("DoodleImageView", "push cmd to stack");
          } else {
            Logger.debug("DoodleImageView", "currentDoodleBaseAction is empty!");
          }
          currentAction.resetEndPoint();// interaction completed.
          drawing = false;
          if (paintListener != null) {
            paintListener.onDoodleEnd();
          }
        }

        // On POINTER_DOWN the pointer count already includes the new finger.
        if (motionEvent.getPointerCount() >= 2 && !multiTouch) {// second finger: start pinch.
          initialSpan = TouchGeometry.getSpan(motionEvent);
          savedMatrix.set(currentMatrix);
          startScale = scale;// save current image properties.
          TouchGeometry.setMidpoint(midPoint, motionEvent);
          multiTouch = true;
        }

        if (motionEvent.getPointerCount() <= 1 && multiTouch) {// lift the first finger.
          multiTouch = false;
          animateBackToBounds(currentMatrix);
        }

        if ((motionEvent.getAction() & 255) == MotionEvent.ACTION_UP) {
          // we lift the last finger.
          animateBackToBounds(currentMatrix);
        }
        invalidate();// Triggers a call to onDraw();
        setImageMatrix(currentMatrix);
        break;
      case MotionEvent.ACTION_MOVE:
        // Moves under 4 image pixels are ignored. The end point takes the previous sample, so the
        // shape trails the finger by one step.
        if (this.drawing && ((Math.abs(imageX - dragStartX) >= 4
            || Math.abs(imageY - dragStartY) >= 4))) {
          this.currentAction.setEndPoint(dragStartX, dragStartY);
          dragStartX = imageX;
          dragStartY = imageY;
          long currentRealtime = SystemClock.elapsedRealtime();
          // Redraws at most every 24 ms. A clock at or before the last stored time also redraws.
          if (0 >= currentRealtime - ClickDebouncer.lastCallTime
              || currentRealtime - ClickDebouncer.lastCallTime >= 24) {// 24ms about 40 frames.
            ClickDebouncer.lastCallTime = currentRealtime;
            invalidate();
          }
        }

        if (motionEvent.getPointerCount() >= 2 && multiTouch) {
          // Calculate matrix transform and update property variables.
          currentMatrix = new Matrix(getImageMatrix());
          // Rebuilt from savedMatrix on every move, so pan and zoom are measured from the pinch
          // start and never pile up.
          currentMatrix.set(savedMatrix);
          PointF newMidPoint = new PointF();
          TouchGeometry.setMidpoint(newMidPoint, motionEvent);
          float dx = newMidPoint.x - midPoint.x;
          float dy = newMidPoint.y - midPoint.y;
          currentMatrix.postTranslate(dx, dy);
          float thisSpan = TouchGeometry.getSpan(motionEvent);
          // At a span of 5px or less, only the pan is applied.
          if (thisSpan > 5f) {
            float ratio = thisSpan / initialSpan;
            // Caps the total zoom at 15. For example, startScale 5 with ratio 4 becomes ratio 3.
            if (startScale * ratio > 15.0f) {
              ratio = 15.0f / startScale;
            } else if (startScale * ratio < 0.0f) {
              ratio = 0.0f / startScale;
            }
            // Scales around the midpoint at the pinch start. pivot keeps the current midpoint for
            // animateBackToBounds.
            currentMatrix.postScale(ratio, ratio, midPoint.x, midPoint.y);
            scale = startScale * ratio;
            float[] pos = MatrixUtils.Pool.midPoint(motionEvent.getX(0), motionEvent.getY(0),
                motionEvent.getX(1), motionEvent.getY(1));
            pivot.set(pos[0], pos[1]);
            setImageMatrix(currentMatrix);
          } else {
            setImageMatrix(currentMatrix);
          }
        }
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // Updates the stroke width for the zoom the pinch left.
        setBrushSize(brushSize);
        if (scale > 15.0f) {
          scale = 15.0f;
        } else if (scale < 0.0f) {
          scale = 0.0f;
        }
        multiTouch = false;
        break;
    }

    return true;
  }

  private static DoodleAction createDoodleAction(PointF downPoint, int paintType, Paint paint) {
    DoodleAction doodleAction = null;
    switch (paintType) {
      case 0:
        doodleAction = new FreehandDoodleAction(downPoint, paint);// hand paint.
        break;
      case 1:
        doodleAction = new RectDoodleAction(downPoint, paint);// rect paint.
        break;
      case 2:
        doodleAction = new CircleDoodleAction(downPoint, paint);// circle paint.
        break;
      case 3:
        doodleAction = new ArrowDoodleAction(downPoint, paint);// arrow paint.
        break;
      default:
        doodleAction = new FreehandDoodleAction(downPoint, paint);// hand paint.
        break;
    }
    return doodleAction;
  }

  /**
   * A matrix that centers the drawable in the view. targetMatrix is reused when given. A drawable
   * must be set.
   */
  public final Matrix getFitMatrix(Matrix targetMatrix) {
    if (targetMatrix == null) {
      targetMatrix = new Matrix();
    } else {
      targetMatrix.reset();
    }

    RectF src = MatrixUtils.Pool.obtainRect(getDrawable().getIntrinsicWidth(),
        getDrawable().getIntrinsicHeight());
    RectF dst = MatrixUtils.Pool.obtainRect(getWidth(), getHeight());
    targetMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    MatrixUtils.Pool.recycleRect(dst);
    MatrixUtils.Pool.recycleRect(src);
    return targetMatrix;
  }

  /**
   * Returns m1 times inverse(m2), so that relative times m2 equals m1. That is the part of m1
   * applied after m2.
   */
  private static Matrix getRelativeMatrix(Matrix m1, Matrix m2) {
    Matrix relative = MatrixUtils.Pool.copyMatrix(m1);
    Matrix inverse = MatrixUtils.Pool.obtainMatrix();
    m2.invert(inverse);
    relative.preConcat(inverse);
    MatrixUtils.Pool.recycleMatrix(inverse);
    return relative;
  }

  /**
   * Caps the zoom at 15 and at no less than fit, then centers or snaps the edges. The change is
   * animated over 200 ms on the matrix relative to fit.
   */
  private void animateBackToBounds(Matrix matrix) {

    Matrix adjusted = MatrixUtils.Pool.copyMatrix(matrix);// current matrix.
    float[] val = MatrixUtils.Pool.getMatrixValues(adjusted);
    float currentScale = val[Matrix.MSCALE_X], ds = 1f, dx = 0f, dy = 0f;
    boolean changed = false;

    Matrix fit = MatrixUtils.Pool.obtainMatrix();// fit matrix.
    MatrixUtils.Pool.copyMatrix(getFitMatrix(fit));
    Matrix relative = MatrixUtils.Pool.copyMatrix(getRelativeMatrix(adjusted, fit));// relative
    float relativeScale = MatrixUtils.Pool.getMatrixValues(relative)[Matrix.MSCALE_X];

    float width = getWidth(), height = getHeight();// size of the view.
    // scale to fit or maxZoom if our image does not fit the screen
    if (currentScale > 15.0f) {// if scale > max scale.
      ds = ds * (15.0f / currentScale);
    }
    // A relative scale below 1 is smaller than fit, so ds brings it back to exactly fit.
    if (relativeScale * ds < 1f) {// if relative scale < 1
      ds = 1f / relativeScale;
    }
    if (ds != 1.0f) {// scale has changed, need to apply change first to accurately test bounds.
      changed = true;
    }

    Matrix adjustDS = MatrixUtils.Pool.copyMatrix(adjusted);
    // Bounds are tested after the scale correction, so the shift matches the final size.
    adjustDS.postScale(ds, ds, pivot.x, pivot.y);
    RectF drawable = MatrixUtils.Pool.obtainRect(getDrawable().getIntrinsicWidth(),
        getDrawable().getIntrinsicHeight());
    adjustDS.mapRect(drawable);

    if (drawable.right - drawable.left < width) {// center horizontally if image does not fill.
      dx = width / 2f - ((drawable.right + drawable.left) / 2f);
    } else if (drawable.left > 0.0f) {// snap to left edge if left edge is above screen boundary.
      dx = -drawable.left;
    } else if (drawable.right < width) {// else snap to right edge if its below right screen edge.
      dx = width - drawable.right;
    }

    if (drawable.bottom - drawable.top < height) {// center vertically if image does not fill.
      dy = height / 2f - ((drawable.bottom + drawable.top) / 2f);
    } else if (drawable.top > 0.0f) {// snap to top edge if top edge is below the screen boundary.
      dy = -drawable.top;
    } else if (drawable.bottom < height) {// else snap to bottom edge if its above bottom edge.
      dy = height - drawable.bottom;
    }
    // final animation can perform correction and/or scaling.
    if (dx != 0f || dy != 0f) {
      changed = true;
    }
    if (changed) {
      // operate on the relative matrix, which represents the changes AFTER fit.
      // the fit change does not need to be rolled back, just the subsequent changes.
      Matrix animateTo = MatrixUtils.Pool.copyMatrix(relative);
      animateTo.postScale(ds, ds, pivot.x, pivot.y);// apply the scale.
      animateTo.postTranslate(dx, dy);// apply the translation.
      // animate this change.
      cancelAnimation();
      matrixAnimator = new MatrixAnimator(relative, animateTo);
      matrixAnimator.start();
      MatrixUtils.Pool.recycleMatrix(animateTo);
    }
    MatrixUtils.Pool.recycleRect(drawable);
    MatrixUtils.Pool.recycleMatrix(adjustDS);
    MatrixUtils.Pool.recycleMatrix(adjusted);
  }

  private void cancelAnimation() {
    if (matrixAnimator != null) {
      matrixAnimator.cancel();
      matrixAnimator = null;// clear related reference to matrixAnimator.
    }
  }

  private void setBrushSize(float brushSize) {
    this.brushSize = brushSize;
    this.cursorRadius = 1.25f * brushSize;
    if (pathPaint != null) {
      // Example: brushSize 15, fitScale 0.5, scale 2 gives 15/0.5/2 = 15 bitmap pixels, which show
      // as 15*0.5*2 = 15 screen pixels.
      pathPaint.setStrokeWidth(brushSize / fitScale / scale);// need to divide fitScale and scale.
    }
  }

  @Override protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Done before the effectHidden return, so touch mapping stays current even with the layer
    // hidden.
    imageBounds[0] = 0.0f;// left top corner.
    imageBounds[1] = 0.0f;
    imageBounds[2] = (float) getWidth();// right bottom corner.
    imageBounds[3] = (float) getHeight();
    getImageMatrix().mapPoints(imageBounds);// the current matrix to modify the array of points.

    // draw current doodle paint.
    if (this.effectHidden) {
      return;
    }
    canvas.save();
    // Nothing extra is drawn before the first touch. Each frame rebuilds the doodle layer from
    // base plus the live shape.
    if (this.doodleBitmap != null && touching) {
      doodleCanvas.drawBitmap(baseBitmap, 0, 0, null);
      currentAction.drawTo(doodleCanvas);
      canvas.drawBitmap(doodleBitmap, getImageMatrix(), null);
      if (drawing) {
        // The cursor is drawn in view coordinates at the raw touch point.
        canvas.drawCircle(lastTouchX, lastTouchY, cursorRadius / 2.0f, cursorPaint);
      }// preview of the cursor.
    }
    canvas.restore();
  }

  public final void setEffectHidden(boolean effectHidden) {
    this.effectHidden = effectHidden;
    invalidate();
  }

  @Override public final void onBeforeChange() {
    Logger.debug("DoodleImageView", "preUndo!");
    // Resets the committed layer to the untouched source before the stack changes.
    baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    baseCanvas.drawBitmap(sourceBitmap, 0, 0, this.bitmapPaint);
  }

  @Override public final void onAfterChange() {
    Logger.debug("DoodleImageView", "postUndo!");
    // Needs at least one touch first, because currentAction is null until ACTION_DOWN.
    currentAction.resetEndPoint();
    invalidate();
  }

  final class DoodleUndoCommand implements UndoableAction {

    private DoodleAction action;

    DoodleUndoCommand(DoodleAction doodleAction) {
      action = doodleAction;
    }

    @Override public final void execute() {
    }

    @Override public final void undo() {
      // The order matters: doodle = base + action, then base = doodle, which commits the action.
      doodleCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      doodleCanvas.drawBitmap(baseBitmap, 0, 0, null);
      action.drawTo(doodleCanvas);
      baseCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      baseCanvas.drawBitmap(doodleBitmap, 0, 0, bitmapPaint);
      if (paintListener != null) {
        DoodleListener listener = paintListener;
      }
    }

    @Override public final boolean isImmediate() {
      return false;
    }
  }

  final class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    private float[] startValues, endValues, currentValues;

    // Animate a change between two matrices.
    private MatrixAnimator(Matrix startMatrix, Matrix endMatrix) {
      startValues = new float[9];
      endValues = new float[9];
      currentValues = new float[9];
      setFloatValues(0.0f, 1.0f);// Set animation values to range between 0 and 1.
      setDuration(200);
      addUpdateListener(this);
      startMatrix.getValues(startValues);// get values from matrix objects as floats.
      endMatrix.getValues(endValues);
    }

    @Override public final void onAnimationUpdate(ValueAnimator valueAnimator) {
      float percent = (Float) valueAnimator.getAnimatedValue();// fraction, always 0...1.
      for (int i = 0; i < 9; i++) {
        currentValues[i] = startValues[i] + (endValues[i] - startValues[i]) * percent;
      }
      Matrix relativeMatrix = MatrixUtils.Pool.obtainMatrix();
      relativeMatrix.setValues(currentValues);
      Matrix correctedMatrix = MatrixUtils.Pool.obtainMatrix();
      getFitMatrix(correctedMatrix);
      // Fit first, then the relative part, the same split animateBackToBounds uses.
      correctedMatrix.postConcat(relativeMatrix);
      setImageMatrix(correctedMatrix);
      float[] values = new float[9];
      getImageMatrix().getValues(values);
      float currentScale = values[0];
      // scale is kept relative to fit, so 1 means fitted to the view.
      scale = currentScale / fitScale;
      // Kept in step so that a pinch starting mid-animation begins from the zoom on screen.
      startScale = scale;
      invalidate();
    }
  }
}
