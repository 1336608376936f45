/*
 * Image view for brushing a color effect onto a photo. loadSourceBitmap keeps a half-size working
 * copy and starts a background ColorizeTask that filters it into blurredBitmap. It also creates
 * two mask bitmaps: effectBitmap holds committed strokes, and paintBitmap is rebuilt from it plus
 * the live stroke. onDraw draws the filtered image and cuts it away with the mask, so the effect
 * shows only where strokes cleared the mask; it also shows a magnified preview beside the finger.
 * onTouchEvent turns one finger into smoothed stroke paths and two fingers into pinch zoom, which
 * constrainMatrix animates back into range, and renderResult repeats the composite at full
 * resolution.
 */
package com.priledor.style.picscollage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

public abstract class BrushImageView extends AppCompatImageView implements UndoStack.StepListener {
    /**
     * Brush size range in pixels, from 3 dp to 24 dp; setBrushSizeProgress maps a 0..1 slider
     * value linearly into it.
     */
    protected float maxBrushSize;
    protected float minBrushSize;
    /**
     * Committed mask at working resolution: cleared pixels reveal the effect and opaque pixels
     * hide it. onDraw and StrokeCommand copy it into paintBitmap before adding a stroke.
     */
    public Bitmap effectBitmap;
    public Canvas effectCanvas;
    /**
     * Mask that is actually composited. onDraw rebuilds it each frame as effectBitmap plus the
     * live stroke, and renderResult scales it up for the final image.
     */
    public Bitmap paintBitmap;
    public Canvas paintCanvas;
    public Paint bitmapPaint;
    /**
     * Half-size copy of the loaded photo. It is the displayed drawable, the input of ColorizeTask
     * and the size of both mask bitmaps.
     */
    protected Bitmap sourceBitmap;
    private PointF pinchCenterPoint;
    private float brushSize;
    private float cursorDiameter;
    private Paint brushPaint;
    private Paint outlinePaint;
    private Paint cursorPaint;
    private Paint eraserPaint;
    private RectF sourceRect = new RectF();
    /**
     * hasBlurLayer turns on once any filtered bitmap has arrived and stays on. blurReady, declared
     * further down, is cleared by reprocess, so strokes are ignored until the newer result arrives
     * while the older effect keeps showing.
     */
    private boolean hasBlurLayer;
    private boolean strokeStart;
    /**
     * Live stroke in the coordinates produced by onTouchEvent. strokeStart marks that the next
     * accepted move must begin the path with moveTo.
     */
    protected Path strokePath;
    private float lastStrokeX;
    private float lastStrokeY;
    public OnPaintListener paintListener;
    public boolean isDrawing;
    public UndoStack strokeHistory;
    private PaintMode paintMode;
    private boolean touchActive;
    private Matrix fitMatrix;
    private RectF viewRect;
    /**
     * Screen pixels per bitmap pixel at zoom 1, set by updateFitMatrix. setBrushSize divides brush
     * widths by it and by currentScale.
     */
    private float fitScale;
    private int cursorOffset;
    private int inputColor;
    private int effectType;
    /**
     * Full-resolution photo, used only by renderResult.
     */
    private Bitmap originalBitmap;
    private Bitmap blurredBitmap;

    public void setOnPaintListener(OnPaintListener listener) {
        this.paintListener = listener;
    }

    public OnPaintListener getOnPaintListener() {
        return this.paintListener;
    }

    public BrushImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.viewRect = new RectF();
        this.touchActive = false;
        this.isDrawing = false;
        this.startMatrix = new Matrix();
        this.startScale = 1.0F;
        this.currentScale = 1.0F;
        this.strokeHistory = new UndoStack();
        this.cursorRect = new RectF();
        this.previewRect = new RectF();
        this.previewSrcRectBounds = new Rect();
        this.imageRect = new RectF();
        // The preview box side is 26% of the real screen width, so 1080 px gives 280 px after
        // truncation.
        this.cursorSize = (int) ((double) DisplayUtils.getRealWidth() * 0.26D);
        this.outlineWidth = DisplayUtils.dpToPx(2);
        this.cornerRadius = (int) AppContext.getContext().getResources().getDimension(R.dimen.tx);
        this.previewMargin = DisplayUtils.dpToPx(5);
        this.fitScale = 1.0F;
        this.fitMatrix = new Matrix();
        this.imageBounds = new float[4];
        this.maxBrushSize = DisplayUtils.dpToPx(24);
        this.minBrushSize = DisplayUtils.dpToPx(3);
        this.pinchCenterPoint = new PointF();
        this.paintMode = PaintMode.DRAW;
        this.cursorOffset = DisplayUtils.dpToPx(40);
        this.setDrawingCacheEnabled(true);
    }

    public void loadSourceBitmap(Bitmap bitmap, int color, int type) {
        this.hasImage = true;
        // Integer halving truncates, so a 1001×751 photo becomes 500×375. Display and editing use
        // this smaller copy, and renderResult rescales the mask by the width ratio.
        this.sourceBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
        this.originalBitmap = bitmap;
        this.inputColor = color;
        this.effectType = type;
        this.setImageBitmap(this.sourceBitmap);
        // Both masks start as copies of the photo, so wherever the photo is opaque the mask hides
        // the effect until strokes clear it.
        this.paintBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.paintCanvas = new Canvas(this.paintBitmap);
        this.effectBitmap = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.effectCanvas = new Canvas(this.effectBitmap);
        this.strokePath = new Path();
        this.strokeStart = true;
        float defaultSizeDp = 12.5F;
        // The default brush is 12.5 dp converted to pixels for this display.
        this.brushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultSizeDp, this.getResources().getDisplayMetrics());
        this.cursorDiameter = 1.25F * this.brushSize;
        this.brushPaint = new Paint(1);
        this.brushPaint.setStyle(Paint.Style.STROKE);
        // fitScale may still hold its previous value here; the posted onPostLayout call recomputes
        // it and resets the stroke width after layout.
        this.brushPaint.setStrokeWidth(this.brushSize / this.fitScale);
        this.brushPaint.setDither(true);
        // A plain BrushImageView gets no mask filter; subclasses such as the blur brush override
        // createMaskFilter.
        this.brushPaint.setMaskFilter(this.createMaskFilter(this.brushSize));
        this.brushPaint.setColor(-65536);
        this.brushPaint.setStrokeCap(Paint.Cap.ROUND);
        this.brushPaint.setPathEffect(new CornerPathEffect(10.0F));
        // CLEAR matches the initial DRAW mode: painting a stroke erases mask pixels, which lets
        // the effect show through.
        this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.bitmapPaint = new Paint(1);
        this.bitmapPaint.setDither(true);
        this.bitmapPaint.setFilterBitmap(true);
        this.eraserPaint = new Paint(1);
        // DST_OUT scales destination pixels by one minus the source alpha, so only the alpha of
        // paintBitmap matters when cutting the effect away.
        this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.cursorPaint = new Paint(1);
        this.cursorPaint.setStyle(Paint.Style.STROKE);
        this.cursorPaint.setStrokeWidth(strokeOutlineWidth);
        this.cursorPaint.setDither(true);
        this.cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        this.cursorPaint.setColor(-1);
        this.outlinePaint = new Paint(1);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(strokeOutlineWidth);
        this.outlinePaint.setDither(true);
        this.outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        this.outlinePaint.setColor(-1);
        this.outlinePaint.setStrokeWidth((float) this.outlineWidth);
        this.hasBlurLayer = false;
        this.blurReady = false;
        (new ColorizeTask(this.sourceBitmap, color, type)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // Registers this view as the history's step listener; see onBeforeChange and
        // onAfterChange.
        this.strokeHistory.stepListener = this;
        // Deferred with post so the fit scale is computed once the new drawable has been laid out.
        this.post(() -> {
            this.onPostLayout();
        });
    }

    private void onPostLayout() {
        this.updateFitMatrix();
    }

    /**
     * Refilters with a new color or effect. Clearing blurReady blocks strokes until the new result
     * lands, and ColorizeTask drops any result whose color or type no longer match, so a quick
     * series of calls ends on the latest one.
     */
    public final void reprocess(int newColor, int newType) {
        this.inputColor = newColor;
        this.effectType = newType;
        this.blurReady = false;
        (new ColorizeTask(this.sourceBitmap, newColor, newType)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public int getInputColor() {
        return this.inputColor;
    }

    /**
     * Full-resolution composite: the effect is applied to originalBitmap, and the original pixels
     * are put back wherever the mask still hides the effect. If anything after the filter throws,
     * null is returned, so the edit is not applied.
     */
    public final Bitmap renderResult() {
        // An exception from applyFilter itself is not caught here and reaches the caller.
        Bitmap result = BitmapFilterUtils.applyFilter(this.originalBitmap, createEffect(this.effectType, this.inputColor));
        try {
            Paint maskPaint = new Paint(1);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            maskPaint.setDither(true);
            maskPaint.setFilterBitmap(true);
            // Mask-to-output ratio from widths, e.g. 2000 / 1000 = 2.0 for a photo halved on load;
            // the height is scaled by the same factor.
            float scale = (float) result.getWidth() / (float) this.effectBitmap.getWidth();
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale);
            Canvas resultCanvas = new Canvas(result);
            resultCanvas.save();
            Bitmap layer = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas layerCanvas = new Canvas(layer);
            // The upscaled mask goes into a blank layer first, so SRC_IN below keeps original
            // pixels only where the mask is opaque, that is, where no stroke revealed the effect.
            layerCanvas.drawBitmap(this.paintBitmap, scaleMatrix, this.bitmapPaint);
            layerCanvas.drawBitmap(this.originalBitmap, 0.0F, 0.0F, maskPaint);
            // Laying that layer over the filtered result restores the original outside the painted
            // areas.
            resultCanvas.drawBitmap(layer, 0.0F, 0.0F, this.bitmapPaint);
            resultCanvas.restore();
            layer.recycle();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    private static ImageFilter2 createEffect(int effectIndex, int inputColor) {
        // Channels are normalized to 0..1 in red, green, blue, alpha order, so a fully opaque
        // color yields alpha 1.0.
        float[] colorComponents = new float[]{(float) Color.red(inputColor) / 255.0F,
                (float) Color.green(inputColor) / 255.0F, (float) Color.blue(inputColor) / 255.0F,
                (float) Color.alpha(inputColor) / 255.0F};

        switch (effectIndex) {
            case EffectType.GRAY_TINT:
                // Grayscale is added first and the tint second, so the tint works on the gray
                // image.
                FilterGroup group = new FilterGroup();
                group.addFilter(new GrayscaleFilter());
                group.addFilter(new ColorTintFilter(colorComponents));
                return group;
            case EffectType.MULTIPLY:
                return new MultiplyBlendFilter(colorComponents);
            case EffectType.SCREEN:
                return new ScreenBlendFilter(colorComponents);
            case EffectType.OVERLAY:
                return new OverlayBlendFilter(colorComponents);
            case EffectType.LIGHTEN:
                return new LightenBlendFilter(colorComponents);
            case EffectType.TINT:
                return new ColorTintFilter(colorComponents);
            case EffectType.COLOR_BURN:
                return new ColorBurnFilter(colorComponents);
            case EffectType.SOFT_BLEND:
                return new SoftBlendFilter(colorComponents);
            case EffectType.DARKEN:
                return new DarkenBlendFilter(colorComponents);
            case EffectType.HUE:
                return new HueBlendFilter(colorComponents);
            case EffectType.ALPHA_OVER:
                return new AlphaOverFilter(colorComponents);
            // Any unlisted effect index yields null, which is passed on to
            // BitmapFilterUtils.applyFilter as is.
            default:
                return null;
        }
    }

    /**
     * Wraps a finished stroke in an undo step. onTouchEvent calls its undo() once to bake the
     * stroke into the mask, then adds it to strokeHistory.
     */
    protected abstract UndoableAction createStroke(BrushImageView.StrokeData stroke);

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            this.updateFitMatrix();
        }

    }

    private void updateFitMatrix() {
        this.viewRect.set(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());
        if (this.sourceBitmap == null) {
            this.fitScale = 1.0F;
        } else {
            float viewWidth = (float) this.getWidth();
            float viewHeight = (float) this.getHeight();
            float bitmapWidth = (float) this.sourceBitmap.getWidth();
            float bitmapHeight = (float) this.sourceBitmap.getHeight();
            // Picks the limiting side. A 1000×500 bitmap in a 1080×1920 view is relatively wider
            // (2.0 > 0.5625), so fitScale = 1080 / 1000 = 1.08. The brush is then resized because
            // its mask width depends on fitScale.
            if (bitmapWidth / bitmapHeight > viewWidth / viewHeight) {
                this.fitScale = viewWidth / bitmapWidth;
            } else {
                this.fitScale = viewHeight / bitmapHeight;
            }

            this.setBrushSize(this.brushSize);
            this.fitMatrix.setRectToRect(this.sourceRect, this.viewRect, Matrix.ScaleToFit.CENTER);
        }
    }

    private static final float strokeOutlineWidth = (float) DisplayUtils.dpToPx(2);
    private float touchX;
    private float touchY;
    private boolean hasImage = false;
    private boolean blurReady = false;
    private boolean effectHidden = false;
    private float startSpacing;
    private PointF pinchCenter = new PointF();
    /**
     * Hiding skips the whole effect block in onDraw, leaving just the photo drawn by the
     * superclass; masks and history are untouched.
     */
    public void setEffectHidden(boolean hidden) {
        this.effectHidden = hidden;
        this.invalidate();
    }

    private Matrix startMatrix;
    private float startScale;
    private float currentScale;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until loadSourceBitmap has run, because strokePath and the masks do
        // not exist before then.
        if (!this.hasImage) {
            return false;
        } else {
            // Switching to MATRIX on the first touch makes the setImageMatrix call at the end of
            // this method take effect.
            if (this.getScaleType() != ImageView.ScaleType.MATRIX) {
                this.setScaleType(ImageView.ScaleType.MATRIX);
            }

            this.touchX = event.getX();
            this.touchY = event.getY();
            float x = event.getX();
            float y = event.getY();
            // Map the touch point from screen space into the unzoomed view space
            float[] bounds = this.imageBounds;
            // bounds holds the view's corners mapped through the image matrix as of the last
            // onDraw, so this undoes zoom and pan. With width 1000, zoom 2 and pan -500, bounds[0]
            // = -500 and bounds[2] = 1500, so a touch at 300 maps to (800 / 2000) × 1000 = 400.
            x = (x - bounds[0]) / (bounds[2] - bounds[0]) * (float) this.getWidth();
            y = (y - bounds[1]) / (bounds[3] - bounds[1]) * (float) this.getHeight();
            this.touchActive = true;
            // Masking with 255 drops the pointer index, leaving DOWN 0, UP 1, MOVE 2, CANCEL 3,
            // POINTER_DOWN 5 and POINTER_UP 6 for the cases below.
            int action = event.getAction() & 255;
            // Working copy of the current matrix; the branches edit this copy and it is written
            // back once after the switch.
            Matrix matrix = new Matrix(this.getImageMatrix());
            switch (action) {
                case 0:
                    // Re-applied on each press so the stroke width reflects the current zoom.
                    this.setBrushSize(this.brushSize);
                    this.isDrawing = true;
                    this.strokePath.reset();
                    this.strokeStart = true;
                    this.lastStrokeX = x;
                    this.lastStrokeY = y;
                    this.touchDownPoint.x = x;
                    this.touchDownPoint.y = y;
                    this.invalidate();
                    if (this.paintListener != null) {
                        this.paintListener.onStrokeStart();
                    }
                    break;
                // Lift, cancel and a second finger landing all end the current stroke, so a pinch
                // does not keep painting.
                case 1:
                case 3:
                case 5:
                    if (this.isDrawing && this.blurReady) {
                        // A tap with no accepted move leaves strokeStart set and is not recorded.
                        if (!this.strokePath.isEmpty() && !this.strokeStart) {
                            // Path, paint and point are copied because strokePath is reset next
                            // and brushPaint changes with size and mode.
                            StrokeData stroke = new StrokeData(new Path(this.strokePath), new Paint(this.brushPaint), new PointF(this.touchDownPoint.x, this.touchDownPoint.y));
                            UndoableAction step = this.createStroke(stroke);
                            step.undo();
                            this.strokeHistory.addAction(step);
                        }

                        this.strokePath.reset();
                        this.strokeStart = true;
                        this.isDrawing = false;
                        if (this.paintListener != null) {
                            this.paintListener.onStrokeEnd();
                        }
                    }

                    // When two or more pointers are down and no pinch is running, this records the
                    // starting span, matrix, scale and midpoint that MOVE measures against.
                    if (event.getPointerCount() >= 2 && !this.multiTouch) {
                        this.startSpacing = TouchGeometry.getSpan(event);
                        this.startMatrix.set(matrix);
                        this.startScale = this.currentScale;
                        TouchGeometry.setMidpoint(this.pinchCenter, event);
                        this.multiTouch = true;
                    }

                    if (event.getPointerCount() <= 1 && this.multiTouch) {
                        this.multiTouch = false;
                        this.constrainMatrix(matrix);
                    }

                    // A final lift always settles zoom and pan, even when no pinch took place.
                    if (action == 1) {
                        this.constrainMatrix(matrix);
                    }

                    this.invalidate();
                    break;
                case 2:
                    if (this.blurReady && this.isDrawing) {
                        float dx = Math.abs(x - this.lastStrokeX);
                        float dy = Math.abs(y - this.lastStrokeY);
                        // Moves under 4 px on both axes are skipped to filter jitter. The last
                        // point is not updated then, so small moves add up until one crosses the
                        // threshold.
                        if (dx >= 4.0F || dy >= 4.0F) {
                            if (this.strokeStart) {
                                this.strokePath.moveTo(x, y);
                            }

                            // Quadratic smoothing uses the previous touch as control point and the
                            // midpoint as end. For example, last (100,100) and now (110,100) add a
                            // curve ending at (105,100).
                            this.strokePath.quadTo(this.lastStrokeX, this.lastStrokeY, (this.lastStrokeX + x) / 2.0F, (this.lastStrokeY + y) / 2.0F);
                            this.strokeStart = false;
                            this.lastStrokeX = x;
                            this.lastStrokeY = y;
                            this.invalidate();
                        }
                    }

                    if (event.getPointerCount() >= 2 && this.multiTouch) {
                        // Each MOVE rebuilds from the matrix saved at pinch start, so pan and
                        // scale do not compound across events.
                        matrix.set(this.startMatrix);
                        PointF midpoint = new PointF();
                        TouchGeometry.setMidpoint(midpoint, event);
                        matrix.postTranslate(midpoint.x - this.pinchCenter.x, midpoint.y - this.pinchCenter.y);
                        float span = TouchGeometry.getSpan(event);
                        // Spans of 5 px or less leave the scale unchanged, avoiding huge ratios
                        // from nearly touching fingers.
                        if (span > 5.0F) {
                            float scale = span / this.startSpacing;
                            // Total zoom is capped at 15. From startScale 2, a span ratio of 10
                            // would give 20, so the ratio is cut to 7.5.
                            if (this.startScale * scale > 15.0F) {
                                scale = 15.0F / this.startScale;
                            } else if (this.startScale * scale < 0.0F) {
                                scale = 0.0F / this.startScale;
                            }

                            matrix.postScale(scale, scale, this.pinchCenter.x, this.pinchCenter.y);
                            this.currentScale = this.startScale * scale;
                            // The live midpoint is kept as the pivot that constrainMatrix uses
                            // when it corrects the scale.
                            float[] center = MatrixUtils.Pool.midPoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                            this.pinchCenterPoint.set(center[0], center[1]);
                        }
                    }
                    break;
                default:
                    break;
                case 6:
                    // POINTER_UP resizes the brush for the new zoom and clamps currentScale before
                    // leaving pinch mode.
                    this.setBrushSize(this.brushSize);
                    if (this.currentScale > 15.0F) {
                        this.currentScale = 15.0F;
                    } else if (this.currentScale < 0.0F) {
                        this.currentScale = 0.0F;
                    }

                    this.multiTouch = false;
            }

            // Written back for every handled event, including ones that left it unchanged.
            this.setImageMatrix(matrix);
            return true;
        }
    }

    private boolean multiTouch = false;
    private PointF touchDownPoint = new PointF();

    /**
     * Builds the fit-center matrix from drawable to view, that is, the image matrix at zoom 1.
     * reuse is reset and filled when given; otherwise a new matrix is returned. A drawable must be
     * set.
     */
    public final Matrix computeImageMatrix(Matrix reuse) {
        if (reuse == null) {
            reuse = new Matrix();
        } else {
            reuse.reset();
        }

        Drawable drawable = this.getDrawable();
        RectF drawableRect = MatrixUtils.Pool.obtainRect(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF viewBounds = MatrixUtils.Pool.obtainRect(this.getWidth(), this.getHeight());
        reuse.setRectToRect(drawableRect, viewBounds, Matrix.ScaleToFit.CENTER);
        MatrixUtils.Pool.recycleRect(viewBounds);
        MatrixUtils.Pool.recycleRect(drawableRect);
        return reuse;
    }

    /**
     * Returns matrix × base⁻¹, the zoom and pan on top of the fit matrix, so that result × base
     * equals the input. MatrixAnimator rebuilds the full matrix the same way by post-concatenating
     * a step onto computeImageMatrix.
     */
    private static Matrix relativeMatrix(Matrix matrix, Matrix base) {
        Matrix result = MatrixUtils.Pool.copyMatrix(matrix);
        Matrix inverse = MatrixUtils.Pool.obtainMatrix();
        base.invert(inverse);
        result.preConcat(inverse);
        MatrixUtils.Pool.recycleMatrix(inverse);
        return result;
    }

    // Animates the image back into the allowed zoom range and view bounds
    private void constrainMatrix(Matrix matrix) {
        Matrix current = MatrixUtils.Pool.copyMatrix(matrix);
        float[] values = MatrixUtils.Pool.getMatrixValues(current);
        float totalScale = values[0];
        Matrix base = MatrixUtils.Pool.obtainMatrix();
        MatrixUtils.Pool.copyMatrix(this.computeImageMatrix(base));
        Matrix relative = MatrixUtils.Pool.copyMatrix(relativeMatrix(current, base));
        float[] relativeValues = MatrixUtils.Pool.getMatrixValues(relative);
        float relativeScale = relativeValues[0];
        float viewWidth = (float) this.getWidth();
        float viewHeight = (float) this.getHeight();
        float scaleFix;
        // relativeScale is the zoom relative to the fit, held to 1..15: 20 gives scaleFix 0.75 and
        // 0.5 gives scaleFix 2.
        if (relativeScale > 15.0F) {
            scaleFix = 15.0F / relativeScale;
        } else {
            scaleFix = 1.0F;
        }

        if (relativeScale * scaleFix < 1.0F) {
            scaleFix = 1.0F / relativeScale;
        }

        boolean needsAnimation;
        if (scaleFix != 1.0F) {
            needsAnimation = true;
        } else {
            needsAnimation = false;
        }

        // The corrected matrix is applied to the drawable's bounds to find where the image would
        // land on screen.
        Matrix scaled = MatrixUtils.Pool.copyMatrix(current);
        scaled.postScale(scaleFix, scaleFix, this.pinchCenterPoint.x, this.pinchCenterPoint.y);
        RectF bounds = MatrixUtils.Pool.obtainRect(this.getDrawable().getIntrinsicWidth(), this.getDrawable().getIntrinsicHeight());
        scaled.mapRect(bounds);
        float offsetX;
        // An image narrower than the view is centered: 800 wide from 50 to 850 in a 1000 view
        // moves by 500 - 450 = 50. A wider one is only shifted to close a gap at the left or right
        // edge, and the vertical axis follows the same rule.
        if (bounds.right - bounds.left < viewWidth) {
            offsetX = viewWidth / 2.0F - (bounds.right + bounds.left) / 2.0F;
        } else if (bounds.left > 0.0F) {
            offsetX = -bounds.left;
        } else if (bounds.right < viewWidth) {
            offsetX = viewWidth - bounds.right;
        } else {
            offsetX = 0.0F;
        }

        float offsetY;
        if (bounds.bottom - bounds.top < viewHeight) {
            offsetY = viewHeight / 2.0F - (bounds.bottom + bounds.top) / 2.0F;
        } else if (bounds.top > 0.0F) {
            offsetY = -bounds.top;
        } else if (bounds.bottom < viewHeight) {
            offsetY = viewHeight - bounds.bottom;
        } else {
            offsetY = 0.0F;
        }

        if (offsetX != 0.0F || offsetY != 0.0F) {
            needsAnimation = true;
        }

        // Post-scale and post-translate on the relative matrix act in screen space just as on the
        // full one, so the animation ends where the bounds check above assumed.
        if (needsAnimation) {
            Matrix target = MatrixUtils.Pool.copyMatrix(relative);
            target.postScale(scaleFix, scaleFix, this.pinchCenterPoint.x, this.pinchCenterPoint.y);
            target.postTranslate(offsetX, offsetY);
            // Any running correction is cancelled first so two animators do not write the image
            // matrix at once.
            this.cancelAnimation();
            this.matrixAnimator = new MatrixAnimator(relative, target);
            this.matrixAnimator.start();
            MatrixUtils.Pool.recycleMatrix(target);
        }

        MatrixUtils.Pool.recycleRect(bounds);
        MatrixUtils.Pool.recycleMatrix(scaled);
        MatrixUtils.Pool.recycleMatrix(current);
    }

    private void cancelAnimation() {
        if (this.matrixAnimator != null) {
            this.matrixAnimator.cancel();
            this.matrixAnimator = null;
        }

    }

    private MatrixAnimator matrixAnimator;
    private int cursorSize;
    private float[] imageBounds;
    private int outlineWidth;
    private int cornerRadius;
    private int previewMargin;
    private RectF cursorRect;
    private RectF previewRect;
    private Rect previewSrcRectBounds;
    private RectF imageRect;
    public PaintMode getPaintMode() {
        return this.paintMode;
    }

    /**
     * On a real change, the visible mask is committed into effectBitmap and the live path is
     * dropped. The brush blend then switches: CLEAR in DRAW removes mask pixels to reveal the
     * effect, while normal drawing in ERASE paints opaque mask back to hide it. Before
     * loadSourceBitmap only the mode is stored.
     */
    public void setPaintMode(PaintMode mode) {
        if (mode != this.paintMode) {
            this.paintMode = mode;
            if (this.paintBitmap != null) {
                this.effectCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                this.effectCanvas.drawBitmap(this.paintBitmap, 0.0F, 0.0F, this.bitmapPaint);
                this.strokePath.reset();
                this.strokeStart = true;
                if (mode == PaintMode.DRAW) {
                    this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else {
                    this.brushPaint.setXfermode(null);
                }
            }
        }

    }

    /**
     * Linear from min to max, e.g. 0.5 with 3 dp and 24 dp gives 13.5 dp; values outside 0..1 are
     * not clamped.
     */
    public void setBrushSizeProgress(float progress) {
        float min = this.minBrushSize;
        this.setBrushSize(min + (this.maxBrushSize - min) * progress);
    }

    /**
     * Converts an on-screen size into the mask stroke width, size / fitScale / currentScale; 30 px
     * at fitScale 1.5 and zoom 2 gives 10. The mask filter is rebuilt from that width, and the
     * cursor circle is 1.25 times the on-screen size.
     */
    private void setBrushSize(float size) {
        this.brushSize = size;
        this.cursorDiameter = 1.25F * size;
        Paint paint = this.brushPaint;
        if (paint != null) {
            size = this.brushSize / this.fitScale;
            size /= this.currentScale;
            paint.setStrokeWidth(size);
            this.brushPaint.setMaskFilter(this.createMaskFilter(size));
        }

    }

    /**
     * Hook for subclasses; whatever it returns is set on brushPaint each time the width changes.
     */
    protected MaskFilter createMaskFilter(float size) {
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.imageBounds[0] = 0.0F;
        this.imageBounds[1] = 0.0F;
        this.imageBounds[2] = (float) this.getWidth();
        this.imageBounds[3] = (float) this.getHeight();
        // Records where the view rectangle lands under the image matrix; onTouchEvent uses these
        // bounds to map touches back.
        this.getImageMatrix().mapPoints(this.imageBounds);
        if (this.hasBlurLayer && !this.effectHidden) {
            // The effect is drawn into its own layer so the DST_OUT pass below cuts only the
            // effect and leaves the photo drawn by super.onDraw intact.
            int saveCount = canvas.saveLayer(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight(), null, 31);
            // Until the first touch sets touchActive the layer stays empty, so the effect first
            // appears once the user touches the view.
            if (this.paintBitmap != null && this.touchActive) {
                // paintBitmap is rebuilt each frame from the committed mask plus the live stroke,
                // so an unfinished stroke shows without being committed.
                this.paintCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                this.paintCanvas.drawBitmap(this.effectBitmap, 0.0F, 0.0F, null);
                if (!this.strokePath.isEmpty()) {
                    this.paintCanvas.drawPath(this.strokePath, this.brushPaint);
                }

                canvas.drawBitmap(this.blurredBitmap, this.getImageMatrix(), this.bitmapPaint);
                canvas.drawBitmap(this.paintBitmap, this.getImageMatrix(), this.eraserPaint);
                if (this.isDrawing && this.blurReady) {
                    canvas.drawCircle(this.touchX, this.touchY, this.cursorDiameter / 2.0F, this.cursorPaint);
                }
            }

            canvas.restoreToCount(saveCount);
            // Magnified preview of the area under the finger
            if (this.isDrawing && this.blurReady) {
                float offsetY = 0.0F;
                float centerX = this.touchX;
                float centerY = this.touchY;
                // The sampled area is a square of about cursorSize / 1.15 around the finger,
                // smaller than the preview box, so it appears magnified.
                this.cursorRect.set(centerX - (float) this.cursorSize / 2.3F, centerY - (float) this.cursorSize / 2.3F, centerX + (float) this.cursorSize / 2.3F, centerY + (float) this.cursorSize / 2.3F);
                float previewLeft = centerX - (float) (this.cursorSize / 2);
                // The preview normally sits above the finger, one box height plus cursorOffset up.
                // With touch y 500, box 280 and offset 100 px, its top is 120.
                float previewTop = centerY - (float) this.cursorSize - (float) this.cursorOffset;
                // Near the top, the box moves to the top corner on the side away from the finger.
                // Off the left or right it is pinned at the margin, and off the bottom it is
                // aligned to the bottom edge.
                if (previewTop < 0.0F) {
                    if (this.touchX < (float) (this.getWidth() / 2)) {
                        this.previewRect
                                .set((float) (this.getWidth() - this.previewMargin - this.cursorSize),
                                        (float) this.previewMargin,
                                        (float) (this.getWidth() - this.previewMargin),
                                        (float) (this.previewMargin + this.cursorSize));
                    } else {
                        this.previewRect
                                .set((float) this.previewMargin, (float) this.previewMargin,
                                        (float) (this.previewMargin + this.cursorSize),
                                        (float) (this.previewMargin + this.cursorSize));
                    }
                } else if (previewLeft < 0.0F) {
                    if ((float) this.cursorSize + previewTop > (float) this.getHeight()) {
                        this.previewRect.set((float) this.previewMargin, (float) this.getHeight() - (float) this.cursorSize, (float) (this.previewMargin + this.cursorSize), (float) this.getHeight());
                    } else {
                        this.previewRect
                                .set((float) this.previewMargin, previewTop, (float) (this.previewMargin + this.cursorSize),
                                        previewTop + (float) this.cursorSize);
                    }
                } else if ((float) this.cursorSize + previewLeft > (float) this.getWidth()) {
                    if ((float) this.cursorSize + previewTop > (float) this.getHeight()) {
                        this.previewRect
                                .set((float) (this.getWidth() - this.previewMargin - this.cursorSize),
                                        (float) this.getHeight() - (float) this.cursorSize,
                                        (float) (this.getWidth() - this.previewMargin),
                                        (float) this.getHeight());
                    } else {
                        this.previewRect
                                .set((float) (this.getWidth() - this.previewMargin - this.cursorSize), previewTop,
                                        (float) (this.getWidth() - this.previewMargin),
                                        previewTop + (float) this.cursorSize);
                    }
                } else if ((float) this.cursorSize + previewTop > (float) this.getHeight()) {
                    this.previewRect.set(previewLeft, (float) this.getHeight() - (float) this.cursorSize, previewLeft + (float) this.cursorSize, (float) this.getHeight());
                } else {
                    this.previewRect
                            .set(previewLeft, previewTop, previewLeft + (float) this.cursorSize, previewTop + (float) this.cursorSize);
                }

                // Image bounds in screen space, used to keep the sampled square on the image.
                this.imageRect.set(0.0F, 0.0F, (float) this.sourceBitmap.getWidth(), (float) this.sourceBitmap.getHeight());
                this.getImageMatrix().mapRect(this.imageRect);
                float offsetX = 0.0F;
                // offsetX and offsetY slide the square back inside the image. They are kept so the
                // preview's cursor circle moves by the opposite amount and still marks the finger.
                if (this.cursorRect.left < this.imageRect.left) {
                    offsetX = this.imageRect.left - this.cursorRect.left;
                } else if (this.cursorRect.right > this.imageRect.right) {
                    offsetX = this.imageRect.right - this.cursorRect.right;
                }

                if (this.cursorRect.top < this.imageRect.top) {
                    offsetY = this.imageRect.top - this.cursorRect.top;
                } else if (this.cursorRect.bottom > this.imageRect.bottom) {
                    offsetY = this.imageRect.bottom - this.cursorRect.bottom;
                }

                // Converts to image-relative coordinates, then to bitmap pixels by bitmap width
                // over on-screen width; 1000 px shown 2000 px wide gives 0.5.
                this.cursorRect.offset(-this.imageRect.left, -this.imageRect.top);
                this.cursorRect.offset(offsetX, offsetY);
                float bitmapScale = (float) this.sourceBitmap.getWidth() / this.imageRect.width();
                this.previewSrcRectBounds
                        .set((int) (this.cursorRect.left * bitmapScale), (int) (this.cursorRect.top * bitmapScale),
                                (int) (this.cursorRect.right * bitmapScale), (int) (this.cursorRect.bottom * bitmapScale));
                canvas.drawBitmap(this.sourceBitmap, this.previewSrcRectBounds, this.previewRect, this.bitmapPaint);
                // A second, clipped layer repeats the effect-minus-mask composite inside the
                // preview, over the plain source crop drawn just before.
                canvas.saveLayer(0.0F, 0.0F, (float) canvas.getWidth(), (float) canvas.getHeight(), null, 31);
                canvas.clipRect(this.previewRect.left, this.previewRect.top, this.previewRect.right, this.previewRect.bottom);
                canvas.drawBitmap(this.blurredBitmap, this.previewSrcRectBounds, this.previewRect, this.bitmapPaint);
                canvas.drawBitmap(this.paintBitmap, this.previewSrcRectBounds, this.previewRect, this.eraserPaint);
                canvas.drawCircle(this.previewRect.centerX() - offsetX, this.previewRect.centerY() - offsetY, this.cursorDiameter * 1.2F / 2.0F, this.cursorPaint);
                canvas.restore();
                // The outline rect grows by half the outline width so the stroke lies outside the
                // preview, then shrinks back so previewRect is unchanged for the next frame.
                this.previewRect.inset((float) (-this.outlineWidth / 2), (float) (-this.outlineWidth / 2));
                canvas.drawRoundRect(this.previewRect, (float) this.cornerRadius, (float) this.cornerRadius, this.outlinePaint);
                this.previewRect.inset((float) (this.outlineWidth / 2), (float) (this.outlineWidth / 2));
            }
        }

    }

    /**
     * Calls the stack's redo() when canUndo() holds, and redoStroke calls undo() when canRedo()
     * holds. The direction names are paired crosswise, matching StrokeCommand, whose undo() is the
     * method that paints a stroke. Both do nothing before loadSourceBitmap.
     */
    public final void undoStroke() {
        if (this.paintBitmap != null && this.strokeHistory.canUndo()) {
            this.strokeHistory.redo();
        }

    }

    public final void redoStroke() {
        if (this.paintBitmap != null && this.strokeHistory.canRedo()) {
            this.strokeHistory.undo();
        }

    }

    /**
     * Resets the committed mask to the plain source, as on load, dropping every baked stroke; any
     * stroke to keep must be baked in again afterwards.
     */
    @Override
    public void onBeforeChange() {
        this.effectCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.effectCanvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, this.bitmapPaint);
    }

    /**
     * Drops any live stroke and redraws so the frame shows the changed mask, then notifies the
     * listener.
     */
    @Override
    public final void onAfterChange() {
        this.strokePath.reset();
        this.strokeStart = true;
        this.invalidate();
        if (this.paintListener != null) {
            this.paintListener.onStrokeReset();
        }

    }

    /**
     * Linearly interpolates the nine entries of the relative matrix from start to end over 200 ms.
     */
    final class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
        private float[] startValues = new float[9];
        private float[] endValues = new float[9];
        private float[] currentValues = new float[9];

        public MatrixAnimator(Matrix startMatrix, Matrix endMatrix) {
            this.setFloatValues(new float[]{0.0F, 1.0F});
            this.setDuration(200L);
            this.addUpdateListener(this);
            startMatrix.getValues(this.startValues);
            endMatrix.getValues(this.endValues);
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animator) {
            float fraction = ((Float) animator.getAnimatedValue()).floatValue();

            for (int index = 0; index < 9; ++index) {
                this.currentValues[index] = this.startValues[index] + (this.endValues[index] - this.startValues[index]) * fraction;
            }

            Matrix step = MatrixUtils.Pool.obtainMatrix();
            step.setValues(this.currentValues);
            Matrix imageMatrix = MatrixUtils.Pool.obtainMatrix();
            // Each frame puts the interpolated step on top of the fit matrix. It then reads back
            // the x scale and divides it by fitScale, keeping currentScale and startScale in step
            // with the shown zoom for the brush width and the next pinch.
            BrushImageView.this.computeImageMatrix(imageMatrix);
            imageMatrix.postConcat(step);
            BrushImageView.this.setImageMatrix(imageMatrix);
            float[] values = new float[9];
            BrushImageView.this.getImageMatrix().getValues(values);
            float scaleX = values[0];
            BrushImageView.this.currentScale = scaleX / BrushImageView.this.fitScale;
            BrushImageView.this.startScale = BrushImageView.this.currentScale;
            BrushImageView.this.invalidate();
        }
    }

    public enum PaintMode {
        DRAW,
        ERASE;
    }

    /**
     * Snapshot of one finished stroke: its path, the brush paint as it was, and the point where
     * the finger went down.
     */
    public static final class StrokeData {
        public Path path;
        public Paint paint;
        public PointF point;

        StrokeData(Path path, Paint paint, PointF point) {
            this.path = path;
            this.paint = paint;
            this.point = point;
        }
    }

    /**
     * onStrokeStart fires on each press once an image is loaded, and onStrokeEnd only when a
     * stroke ends with the effect ready. onLayerRedraw fires after a stroke command rebuilds the
     * masks, and onStrokeReset after a history change.
     */
    public interface OnPaintListener {
        void onStrokeStart();

        void onStrokeEnd();

        default void onLayerRedraw() {
        }

        default void onStrokeReset() {
        }
    }

    /**
     * Filters the working bitmap off the UI thread. onPostExecute runs on the UI thread and keeps
     * the result only if source, color and type still equal the view's current values, so a task
     * that finishes after a newer reprocess is ignored.
     */
    final class ColorizeTask extends AsyncTask {
        private Bitmap source;
        private int colorValue;
        private int effectType;

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            if (this.source != BrushImageView.this.sourceBitmap || this.colorValue != BrushImageView.this.inputColor || this.effectType != BrushImageView.this.effectType) {
                return;
            }
            BrushImageView.this.blurredBitmap = bitmap;
            BrushImageView.this.hasBlurLayer = true;
            BrushImageView.this.blurReady = true;
            BrushImageView.this.invalidate();
        }

        public ColorizeTask(Bitmap source, int colorValue, int effectType) {
            this.source = source;
            this.colorValue = colorValue;
            this.effectType = effectType;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Uses the static createEffect, so the background work reads only the captured
            // arguments, not the view's fields.
            return BitmapFilterUtils.applyFilter(this.source, BrushImageView.createEffect(this.effectType, this.colorValue));
        }
    }
}
