/*
 * Lets the user drag a circular brush stroke over the image, previewed through a BrushStrokeFilter
 * set on the zoom view. Touches are mapped to image-relative coordinates: a press adds a stroke,
 * drags keep replacing it, and release finishes the gesture and refreshes undo and redo. A dashed
 * outline in the overlay mirrors the gesture on screen. A weakly held Handler hides the outline
 * after a delay, and each new draw cancels the pending hide. A size picker in the menu sets the
 * radius that both the outline and the stroke scale use.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lantavel.colorcam.widget.CircleSizeSelectView;

import java.lang.ref.WeakReference;

/**
 * 圆形笔刷
 */
public final class CircleBrushPanel extends BaseFeatureEditor {

    /**
     * Package-visible so HideHandler, a static nested class, can reach it through its weak panel
     * reference.
     */
    BrushCircleView brushView;

    private BrushStrokeFilter brushFilter;
    /**
     * Index from the size selector, starting at 2; getBrushRadius turns it into a pixel radius.
     */
    private int selectedSize;
    /**
     * The press's wall-clock time and screen position feed isQuickTap and serve as the outline's
     * start point, while pointX and pointY hold the same press in image-relative units.
     */
    private long downTime;
    private float downX;
    private float downY;
    private float pointX;
    private float pointY;
    /**
     * Computed once per press in ACTION_DOWN and reused for every move of that gesture, so a later
     * change in display scale does not affect it.
     */
    private float scaleFactor;

    private final HideHandler uiHandler = new HideHandler(this);

    public CircleBrushPanel(Activity activity, Bundle extraParams) {
        super(activity, extraParams);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onEnter(int mode) {
        super.onEnter(mode);

        // With scrolling off, single-finger drags go to the brush; onExit turns it back on and
        // drops the touch listener.
        zoomImageView.setScrollEnable(false);


        selectedSize = 2;

        brushFilter = new BrushStrokeFilter();
        zoomImageView.setFilter(brushFilter);

        // brush
        brushView = new BrushCircleView(context);
        brushView.setVisibility(View.INVISIBLE);
        overlayContainer.addView(brushView, -1, -1);
        // Shows the outline at the view center with the starting radius, then hides it after 500
        // ms as a preview of the brush size.
        drawStroke(null, null, getBrushRadius());
        scheduleHide(500);
        zoomImageView.setOnTouchListener(this::onBrushTouch);


        // view for size picker
        View sp_settings_view = View.inflate(context, R.layout.oe, null);
        CircleSizeSelectView circleSize = sp_settings_view.findViewById(R.id.b2n);
        // Each selection redraws the outline at the new size and hides it again after 500 ms.
        circleSize.setSelectChangedListener(this::setBrushSize);
        circleSize.setCurrentSelect(selectedSize);

        menuContainer.addView(sp_settings_view);
    }

    @Override
    public void onExit(int to) {
        super.onExit(to);

        zoomImageView.setScrollEnable(true);
        zoomImageView.setOnTouchListener(null);
    }

    @Override
    protected void applyEdit() {
        getEditState().updateBitmap(zoomImageView.getResultBitmap(), false);

        super.applyEdit();
    }

    @Override
    public void enableFilter() {
        zoomImageView.setFilterDisabled(false);
    }

    @Override
    public void disableFilter() {
        zoomImageView.setFilterDisabled(true);
    }


    private void setBrushSize(int size) {
        selectedSize = size;

        drawStroke(null, null, getBrushRadius());

        scheduleHide(500);
    }

    private void drawStroke(PointF downPoint, PointF curPoint, float radius) {
        // Cancelling any queued hide first stops an earlier scheduleHide from making the outline
        // vanish during this update.
        uiHandler.removeMessages(1);
        brushView.setVisibility(View.VISIBLE);
        brushView.update(downPoint, curPoint, radius);
    }

    private void scheduleHide(long interval) {
        // At most one hide is pending because any queued one is dropped before the new delay
        // starts, so the latest call decides when the outline goes. A delay of 0 hides it on the
        // next pass of the message queue.
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, interval);
    }

    private int getBrushRadius() {
        // Integer division runs before the dp conversion, giving 16 + 6 * size dp; for example,
        // size 2 gives (33 + 24) / 2 = 28 dp and size 0 gives 16 dp.
        return ScreenUtils4.dpToPx((33 + selectedSize * 12) / 2);
    }

    @Override
    public void updateButtons() {
        // Undo is enabled while stepIndex is above 0 and redo while it is below stepCount; with no
        // filter yet, both stay off.
        editViewHandler.setUndoEnabled(brushFilter != null && brushFilter.stepIndex > 0);
        editViewHandler.setRedoEnabled(brushFilter != null && brushFilter.stepIndex < brushFilter.stepCount);
    }

    @Override
    public void undo() {
        brushFilter.undo();
        // Rerenders the preview so the filter's changed step shows.
        zoomImageView.requestRender();
    }

    @Override
    public void redo() {
        brushFilter.redo();
        zoomImageView.requestRender();
    }

    /**
     * Set to 0 on each press and to 1 once a second pointer goes down or up; ACTION_UP resets it
     * to 0.
     */
    private static int touchMode;

    private boolean isQuickTap(long timeDuration, MotionEvent event) {
        // duration should be less than 1000
        if (timeDuration < 1000) {
            float distance = (float) Math.sqrt((this.downX - event.getX()) * (this.downX - event.getX()) +
                    (this.downY - event.getY()) * (this.downY - event.getY()));
            // Dividing by density turns the pixel distance into dp, so the 5 dp threshold is the
            // same on every screen.
            float moveDistance = distance / context.getResources().getDisplayMetrics().density;
            if (moveDistance < 5) {
                return true;
            }
        }

        return false;
    }


    private boolean onBrushTouch(View v, MotionEvent event) {
        // Maps the touch into image-relative units by subtracting the image's on-screen left and
        // top, then dividing by its width and height. With bounds starting at x=100 and 800 px
        // wide, a touch at x=500 gives 0.5; touches outside the image fall below 0 or above 1.
        float[] point = new float[]{event.getX(), event.getY()};
        Matrix matrix = new Matrix();
        RectF filterBounds = zoomImageView.getImageBounds(null);
        matrix.postTranslate(-filterBounds.left, -filterBounds.top);
        matrix.mapPoints(point);
        Pair2<Float, Float> touchPoint = new Pair2<>(point[0] / filterBounds.width(), point[1] / filterBounds.height());

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 0;
                // While the filter is locked, a press neither shows the outline nor starts a
                // stroke.
                if (!brushFilter.isLocked()) {
                    drawStroke(new PointF(event.getX(), event.getY()), null, getBrushRadius());
                    scheduleHide(500);

                    downX = event.getX();
                    downY = event.getY();
                    this.downTime = System.currentTimeMillis();

                    pointX = touchPoint.first;
                    pointY = touchPoint.second;

                    // The press is recorded as a zero-length stroke with scale 0, which the moves
                    // then replace.
                    brushFilter.addStroke(0, new PointF(pointX, pointY), new PointF(0, 0), 0);
                    float[] value = new float[9];
                    // The screen-pixel radius is divided by the length of the display matrix's
                    // scale vector (index 0 is MSCALE_X), then multiplied by the longer bitmap
                    // side over the shorter side squared. For example, radius 84 px with both
                    // scales at 0.5 gives about 118.8; a 2000x1000 bitmap adds a factor of 2000 /
                    // 1,000,000, so scaleFactor is about 0.24.
                    zoomImageView.getDisplayMatrix(null).getValues(value);
                    float scaleX = value[0];
                    float scaleY = value[Matrix.MSCALE_Y];
                    double vertexDrawRadius = getBrushRadius();
                    vertexDrawRadius /= Math.sqrt(scaleX * scaleX + scaleY * scaleY);

                    int vertexSquareSize = getEditState().getCurrentBitmap().getWidth();
                    vertexSquareSize = Math.max(vertexSquareSize, getEditState().getCurrentBitmap().getHeight());
                    double textureSize = Math.min(getEditState().getCurrentBitmap().getWidth(), getEditState().getCurrentBitmap().getHeight());
                    textureSize = Math.pow(textureSize, 2);
                    scaleFactor = (float) (vertexDrawRadius * (vertexSquareSize / textureSize));
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Once a second finger has been involved, moves only hide the outline after 100 ms
                // and change no stroke.
                if (touchMode == 1) {
                    scheduleHide(100);
                    break;
                }
                if (brushFilter.isLocked()) {
                    ToastUtil.showToastOnMain(context.getString(R.string.ayh), Toast.LENGTH_SHORT);
                    break;
                }
                long duration = (System.currentTimeMillis() - this.downTime);
                // A short, nearly still contact draws nothing, so a tap leaves no stroke.
                if (isQuickTap(duration, event)) {
                    scheduleHide(100);
                    break;
                }
                // update view
                drawStroke(new PointF(downX, downY), new PointF(event.getX(), event.getY()), getBrushRadius());

                // stepIndex is stepped back before addStroke, so each move re-adds the gesture's
                // stroke in the place taken on ACTION_DOWN instead of adding a step per event. The
                // stroke carries the start point, the offset to the finger and that offset's
                // squared length; for example, from (0.2, 0.3) to (0.5, 0.7) the offset is (0.3,
                // 0.4) and the squared length 0.25.
                if (brushFilter.stepIndex != 0) {
                    brushFilter.stepIndex--;
                    brushFilter.addStroke(scaleFactor, new PointF(pointX, pointY), new PointF(touchPoint.first - pointX, touchPoint.second - pointY),
                            (touchPoint.first - pointX) * (touchPoint.first - pointX) + (touchPoint.second - pointY) * (touchPoint.second - pointY));
                }
                zoomImageView.requestRender();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // There is no break here, so a second finger going down both hides the outline and
                // sets touchMode to 1, as ACTION_POINTER_UP does.
                brushView.setVisibility(View.INVISIBLE);
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that involved a second finger just ends the stroke and resets
                // touchMode for the next press.
                if (touchMode == 1) {
                    touchMode = 0;
                    scheduleHide(100);

                    brushFilter.endStroke();
                } else if (!brushFilter.isLocked()) {
                    duration = (System.currentTimeMillis() - this.downTime);
                    // A quick tap ends the stroke without redrawing anything.
                    if (isQuickTap(duration, event)) {
                        scheduleHide(100);
                        brushFilter.endStroke();
                        break;
                    }
                    // update view
                    drawStroke(new PointF(downX, downY), new PointF(event.getX(), event.getY()), getBrushRadius());
                    scheduleHide(0);
                    zoomImageView.requestRender();
                    updateButtons();
                }
                break;
        }

        // Returning false reports the event as not consumed by this listener.
        return false;
    }

    @Override
    protected int getTitleRes() {
        return R.string.aia;
    }

    @Override
    protected boolean isZoomEnabled() {
        return true;
    }

    /**
     * An inner, non-static class, so its constructor can call the panel's getBrushRadius for the
     * starting radius.
     */
    final class BrushCircleView extends View {

        private PointF startPoint;
        private PointF endPoint;
        private Paint strokePaint;
        private PathEffect dashEffect;
        private float radius;

        public BrushCircleView(Context context) {
            super(context);
            this.strokePaint = new Paint();
            this.dashEffect = new DashPathEffect(new float[]{20, 20, 20, 20}, 1);

            this.radius = getBrushRadius();
        }

        public void update(PointF start, PointF end, float radius) {
            setVisibility(VISIBLE);
            this.startPoint = start;
            this.endPoint = end;
            this.radius = radius;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The dash effect is set again on every draw because the end-circle branch clears it
            // from the same Paint.
            strokePaint.setAntiAlias(true);
            strokePaint.setStrokeWidth(2 * getContext().getResources().getDisplayMetrics().density);
            strokePaint.setPathEffect(dashEffect);

            // With no start point, the circle sits at the view center, as in the size preview
            // drawn by drawStroke(null, null, radius).
            float circleX = getWidth() / 2f;
            float circleY = getHeight() / 2f;
            if (startPoint != null) {
                circleX = this.startPoint.x;
                circleY = this.startPoint.y;
            }

            strokePaint.setColor(Color.parseColor("#d0ffffff"));
            strokePaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(circleX, circleY, radius, strokePaint);
            // During a drag, a solid circle at the finger and a solid line joining both centers
            // are added.
            if (endPoint != null) {
                strokePaint.setPathEffect(null);
                canvas.drawCircle(this.endPoint.x, this.endPoint.y, radius, strokePaint);
                canvas.drawLine(circleX, circleY, this.endPoint.x,
                        this.endPoint.y, strokePaint);
            }
        }
    }

    static final class HideHandler extends Handler {

        /**
         * Held weakly so a queued hide message does not keep the panel reachable.
         */
        private final WeakReference<CircleBrushPanel> owner;

        HideHandler(CircleBrushPanel panel) {
            this.owner = new WeakReference<>(panel);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 hides the outline, and nothing happens once the panel has been
            // collected or has no brush view.
            if (msg.what == 1) {
                CircleBrushPanel scrawlPanel = owner.get();
                if (scrawlPanel != null && scrawlPanel.brushView != null) {
                    scrawlPanel.brushView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
