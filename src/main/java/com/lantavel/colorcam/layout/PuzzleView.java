package com.lantavel.colorcam.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.priledor.style.picscollage.CollageLayout;
import com.priledor.style.picscollage.ImageSource;
import com.priledor.style.picscollage.Polygon;
import com.priledor.style.picscollage.TransformUtils;
import com.priledor.style.picscollage.TransformableShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a collage: each piece is a photo drawn inside one polygon of the layout. A piece can be
 * dragged and pinched inside its polygon, and a tap selects it (a second tap drops the
 * selection). Pieces always snap back to cover their polygon.
 */
public class PuzzleView extends View {

    public interface OnPieceSelectedStatusChangeListener {
        void onPieceSelectedStatusChanged();
    }

    public interface OnPieceClickListener {
        /** isSelectedStatus: true when the tap selected a piece, false when it dropped one. */
        void onPieceClick(boolean isSelectedStatus);
    }

    public CollageLayout puzzleLayout;
    public final List<TransformableShape> pieces = new ArrayList<>();
    public TransformableShape selectedPiece;
    /** The region the layout fills: the padded view, inset by half a line. */
    public final RectF bounds = new RectF();
    public float lineSize;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean touchEnable;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private int animateDuration = 300;
    private OnPieceSelectedStatusChangeListener selectedStatusChangeListener;
    private OnPieceClickListener pieceClickListener;

    private TransformableShape touchedPiece;
    private float downX;
    private float downY;
    private float startDistance;
    private final PointF midPoint = new PointF();
    private boolean moved;
    private final int touchSlop;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineSize = 4 * context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineSize);
        selectedPaint.setColor(0xff3f8cff);
        selectedPaint.setStyle(Paint.Style.STROKE);
        selectedPaint.setStrokeWidth(lineSize);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPuzzleLayout(CollageLayout layout) {
        puzzleLayout = layout;
        updateRegion();
        invalidate();
    }

    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    public void setNeedDrawLine(boolean need) {
        needDrawLine = need;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean need) {
        needDrawOuterLine = need;
        invalidate();
    }

    public void setAnimateDuration(int duration) {
        animateDuration = duration;
        for (TransformableShape piece : pieces) {
            piece.animDuration = duration;
        }
    }

    public void setOnPieceSelectedStatusChangeListener(OnPieceSelectedStatusChangeListener listener) {
        selectedStatusChangeListener = listener;
    }

    public void setOnPieceClickListener(OnPieceClickListener listener) {
        pieceClickListener = listener;
    }

    /** Puts bitmap into the next empty polygon; ignored once every polygon has a piece. */
    public void addPiece(Bitmap bitmap) {
        if (puzzleLayout == null || bitmap == null || pieces.size() >= puzzleLayout.getItemCount()) {
            return;
        }
        addPiece(new BitmapDrawable(getResources(), bitmap));
    }

    private void addPiece(Drawable drawable) {
        Polygon polygon = puzzleLayout.getItemAt(pieces.size());
        TransformableShape piece = new TransformableShape(drawable, polygon,
                TransformUtils.createFitMatrix(polygon, drawable));
        piece.animDuration = animateDuration;
        pieces.add(piece);
        invalidate();
    }

    /** Puts the pieces into the polygons of other sources; one photo fills every polygon. */
    public void switchLayout(int photoCount, List<ImageSource> sources) {
        if (puzzleLayout == null) {
            return;
        }
        clearSelectedPiece();
        puzzleLayout.setSources(sources);
        updateRegion();
        if (photoCount == 1 && !pieces.isEmpty()) {
            Drawable drawable = pieces.get(0).drawable;
            while (pieces.size() > puzzleLayout.getItemCount()) {
                pieces.remove(pieces.size() - 1);
            }
            while (pieces.size() < puzzleLayout.getItemCount()) {
                addPiece(drawable);
            }
        }
        invalidate();
    }

    /** Shows drawable in the selected piece, fitted to its polygon. */
    public void replaceSelectedPiece(Drawable drawable) {
        if (selectedPiece == null) {
            return;
        }
        selectedPiece.setDrawable(drawable);
        selectedPiece.setMatrix(TransformUtils.createFitMatrix(selectedPiece.polygon, drawable));
        invalidate();
    }

    public void clearSelectedPiece() {
        selectedPiece = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRegion();
    }

    // Lays the polygons into the current bounds and fits every piece into its polygon again
    private void updateRegion() {
        if (puzzleLayout == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        bounds.set(getPaddingLeft() + lineSize / 2f, getPaddingTop() + lineSize / 2f,
                getWidth() - getPaddingRight() - lineSize / 2f,
                getHeight() - getPaddingBottom() - lineSize / 2f);
        puzzleLayout.setRegion(bounds);
        for (int i = 0; i < pieces.size() && i < puzzleLayout.getItemCount(); i++) {
            TransformableShape piece = pieces.get(i);
            piece.polygon = puzzleLayout.getItemAt(i);
            piece.setMatrix(TransformUtils.createFitMatrix(piece.polygon, piece.drawable));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null) {
            return;
        }
        for (TransformableShape piece : pieces) {
            if (piece.polygon.path == null) {
                continue;
            }
            canvas.save();
            canvas.clipPath(piece.polygon.path);
            canvas.concat(piece.matrix);
            piece.drawable.setBounds(piece.bounds);
            piece.drawable.draw(canvas);
            canvas.restore();
        }
        if (needDrawLine) {
            for (int i = 0; i < puzzleLayout.getItemCount(); i++) {
                Polygon polygon = puzzleLayout.getItemAt(i);
                if (polygon.path != null) {
                    canvas.drawPath(polygon.path, linePaint);
                }
            }
        }
        if (needDrawOuterLine) {
            canvas.drawRect(bounds, linePaint);
        }
        if (selectedPiece != null && selectedPiece.polygon.path != null) {
            canvas.drawPath(selectedPiece.polygon.path, selectedPaint);
        }
    }

    private TransformableShape findPiece(float x, float y) {
        for (TransformableShape piece : pieces) {
            if (piece.polygon.path != null && piece.containsPoint(x, y)) {
                return piece;
            }
        }
        return null;
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                touchedPiece = findPiece(downX, downY);
                if (touchedPiece != null) {
                    touchedPiece.saveMatrix();
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchedPiece != null && event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2f, (event.getY(0) + event.getY(1)) / 2f);
                    touchedPiece.saveMatrix();
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedPiece == null) {
                    return true;
                }
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float ratio = distance(event) / startDistance;
                    touchedPiece.matrix.set(touchedPiece.savedMatrix);
                    touchedPiece.scaleAround(ratio, ratio, midPoint);
                    invalidate();
                } else if (event.getPointerCount() == 1) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        return true;
                    }
                    if (!moved && selectedPiece != null && selectedPiece != touchedPiece) {
                        selectedPiece = null;
                        if (selectedStatusChangeListener != null) {
                            selectedStatusChangeListener.onPieceSelectedStatusChanged();
                        }
                    }
                    moved = true;
                    touchedPiece.translateTo(dx, dy);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                startDistance = 0;
                if (touchedPiece != null) {
                    touchedPiece.animateScaleToFit(this);
                    // The lifted pointer ends the pinch; the remaining one drags from here.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    downX = event.getX(remaining);
                    downY = event.getY(remaining);
                    touchedPiece.saveMatrix();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedPiece != null && moved) {
                    if (TransformUtils.getScale(touchedPiece.matrix)
                            < TransformUtils.getFitScale(touchedPiece)) {
                        touchedPiece.animateScaleToFit(this);
                    } else {
                        touchedPiece.fixBounds(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTap(touchedPiece);
                }
                touchedPiece = null;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTap(TransformableShape piece) {
        boolean selected;
        if (piece == null || piece == selectedPiece) {
            selectedPiece = null;
            selected = false;
        } else {
            selectedPiece = piece;
            selected = true;
        }
        if (pieceClickListener != null) {
            pieceClickListener.onPieceClick(selected);
        }
    }
}
