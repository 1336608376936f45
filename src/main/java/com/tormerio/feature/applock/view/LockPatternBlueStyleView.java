/*
 * Collects a pattern drawn across a 3x3 grid of dots and paints it. Touch down and move events
 * send each point through addCellAt, which hit-tests it against the middle band of a cell and
 * records new cells in two shared structures, the ordered selectedCells list and the cellChecked
 * grid; onDraw and resetRunnable read and clear the same pair. onDraw paints an optional dashed
 * preset hint, the connecting lines, a fading line to the finger and a bitmap per dot picked from
 * patternInProgress and drawCode. On touch up the listener gets the cell count and a
 * one-byte-per-cell string, and the pattern stays drawn until resetRunnable runs, directly or 500
 * ms after flashDrawCode or resetDelayed.
 */
package com.tormerio.feature.applock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.DisplayUtils2;
import com.priledor.style.picscollage.EventTracker;
import android.support.graphics.drawable.VectorDrawableCompat;

import java.util.ArrayList;
import java.util.List;

public class LockPatternBlueStyleView extends View {
    private final Paint bitmapPaint;
    private final Paint linePaint;
    private final Paint dashedPaint;
    /**
     * Cells in the order they were entered. Only addCell grows this list and cellChecked together,
     * and only resetRunnable clears them, so the two always describe the same selection.
     */
    private final List<Cell> selectedCells;
    /**
     * cellChecked[row][column] mirrors membership in selectedCells and gives getCellAt a
     * constant-time duplicate test, so a cell can be entered only once per pattern.
     */
    private final boolean[][] cellChecked;
    /**
     * One Path reused for every segment; it is rewound before each use so earlier segments never
     * accumulate into later draw calls.
     */
    private final Path linePath;
    /**
     * Holds the dirty area of the previous move event, so the next invalidate also covers where
     * the trailing line was drawn last time.
     */
    private final Rect invalidRect;
    /**
     * Collects the area touched by the samples of the current move event; emptied at the start of
     * handleMotionHistory.
     */
    private final Rect dirtyRect;
    /**
     * Last finger position: the trailing line ends here and handleMotionHistory measures movement
     * against it. resetRunnable parks both values at Float.MIN_VALUE.
     */
    private float lastX;
    private float lastY;
    private boolean inputEnabled;
    private boolean pathHidden;
    private boolean tactileFeedbackEnabled;
    private boolean patternInProgress;
    /**
     * Chooses the dot bitmaps and line colour once no pattern is in progress: 3 and 6 give the
     * error look, 2, 4 and 5 the selected look, any other value the plain look. resetRunnable
     * returns it to 1.
     */
    private int drawCode;
    private OnPatternCompleteListener gestureFinishListener;
    /**
     * Fraction of a cell's width and height that counts as a hit. At 0.6 a 100 px cell reacts only
     * in its central 60 px, leaving a 20 px dead margin on each side.
     */
    private float hitScale;
    private Vibrator vibrator;
    private Dot[][] dots;
    /**
     * Cells of a preset pattern shown as a dashed hint; hasPresetPattern must also be true for
     * onDraw to draw them.
     */
    private List<Cell> displayPattern;
    private boolean hasPresetPattern;
    /**
     * new Handler() binds to the looper of the constructing thread, so both delayed resets run on
     * that thread.
     */
    private Handler handler;
    /**
     * Clears the selection, returns drawCode to 1 and requests a redraw. It runs directly on touch
     * down and cancel, and after 500 ms through flashDrawCode and resetDelayed.
     */
    private Runnable resetRunnable;
    /**
     * These hold the size of one cell, a third of the view, set in onSizeChanged; they are 0 until
     * the first size change.
     */
    private float viewWidth;
    private float viewHeight;

    /**
     * Each of the three constructors sets the same defaults and builds its own reset runnable
     * before initView, so a change to one has to be repeated in the other two.
     */
    public LockPatternBlueStyleView(Context context) {
        super(context);
        this.bitmapPaint = new Paint();
        this.linePaint = new Paint();
        this.dashedPaint = new Paint();
        this.selectedCells = new ArrayList<Cell>(9);
        this.cellChecked = new boolean[3][3];
        this.linePath = new Path();
        this.invalidRect = new Rect();
        this.dirtyRect = new Rect();
        this.lastX = -1.0f;
        this.lastY = -1.0f;
        this.inputEnabled = true;
        this.pathHidden = false;
        this.tactileFeedbackEnabled = true;
        this.patternInProgress = false;
        this.drawCode = 1;
        this.hitScale = 0.6f;
        this.displayPattern = new ArrayList<Cell>(9);
        this.handler = new Handler();
        this.resetRunnable = new Runnable() {
            @Override
            public final void run() {
                LockPatternBlueStyleView.this.lastX = Float.MIN_VALUE;
                LockPatternBlueStyleView.this.lastY = Float.MIN_VALUE;
                LockPatternBlueStyleView.this.setPatternInProgress(false);
                LockPatternBlueStyleView.this.selectedCells.clear();
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        LockPatternBlueStyleView.this.cellChecked[i][j] = false;
                    }
                }
                LockPatternBlueStyleView.this.drawCode = 1;
                // postInvalidate rather than invalidate lets the reset request a redraw from
                // whatever thread runs it.
                LockPatternBlueStyleView.this.postInvalidate();
            }
        };
        this.initView();
    }

    /**
     * Same defaults as the one-argument constructor; the attributes go only to the View superclass
     * and none is read by this class.
     */
    public LockPatternBlueStyleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.bitmapPaint = new Paint();
        this.linePaint = new Paint();
        this.dashedPaint = new Paint();
        this.selectedCells = new ArrayList<Cell>(9);
        this.cellChecked = new boolean[3][3];
        this.linePath = new Path();
        this.invalidRect = new Rect();
        this.dirtyRect = new Rect();
        this.lastX = -1.0f;
        this.lastY = -1.0f;
        this.inputEnabled = true;
        this.pathHidden = false;
        this.tactileFeedbackEnabled = true;
        this.patternInProgress = false;
        this.drawCode = 1;
        this.hitScale = 0.6f;
        this.displayPattern = new ArrayList<Cell>(9);
        this.handler = new Handler();
        this.resetRunnable = new Runnable() {
            @Override
            public final void run() {
                LockPatternBlueStyleView.this.lastX = Float.MIN_VALUE;
                LockPatternBlueStyleView.this.lastY = Float.MIN_VALUE;
                LockPatternBlueStyleView.this.setPatternInProgress(false);
                LockPatternBlueStyleView.this.selectedCells.clear();
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        LockPatternBlueStyleView.this.cellChecked[i][j] = false;
                    }
                }
                LockPatternBlueStyleView.this.drawCode = 1;
                LockPatternBlueStyleView.this.postInvalidate();
            }
        };
        this.initView();
    }

    /**
     * defStyleAttr likewise goes only to the superclass; the view's look comes from the resources
     * used in initView.
     */
    public LockPatternBlueStyleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.bitmapPaint = new Paint();
        this.linePaint = new Paint();
        this.dashedPaint = new Paint();
        this.selectedCells = new ArrayList<Cell>(9);
        this.cellChecked = new boolean[3][3];
        this.linePath = new Path();
        this.invalidRect = new Rect();
        this.dirtyRect = new Rect();
        this.lastX = -1.0f;
        this.lastY = -1.0f;
        this.inputEnabled = true;
        this.pathHidden = false;
        this.tactileFeedbackEnabled = true;
        this.patternInProgress = false;
        this.drawCode = 1;
        this.hitScale = 0.6f;
        this.displayPattern = new ArrayList<Cell>(9);
        this.handler = new Handler();
        this.resetRunnable = new Runnable() {
            @Override
            public final void run() {
                LockPatternBlueStyleView.this.lastX = Float.MIN_VALUE;
                LockPatternBlueStyleView.this.lastY = Float.MIN_VALUE;
                LockPatternBlueStyleView.this.setPatternInProgress(false);
                LockPatternBlueStyleView.this.selectedCells.clear();
                for (int i = 0; i < 3; ++i) {
                    for (int j = 0; j < 3; ++j) {
                        LockPatternBlueStyleView.this.cellChecked[i][j] = false;
                    }
                }
                LockPatternBlueStyleView.this.drawCode = 1;
                LockPatternBlueStyleView.this.postInvalidate();
            }
        };
        this.initView();
    }

    /**
     * Runs last in every constructor, so the paints and the dots array exist before the first
     * measure or draw. Every dot starts with the unselected bitmap, which onDraw falls back to for
     * unchecked cells.
     */
    private void initView() {
        this.setClickable(true);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setDither(true);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setDither(true);
        // getSystemService can return null; addCellAt checks vibrator for null before vibrating.
        this.vibrator = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        this.linePaint.setStrokeWidth(this.getGestureLineWidth());
        this.linePaint.setColor(this.getGestureLineConnectingColor());
        this.dashedPaint.setAntiAlias(true);
        // The hint line is 5 raw pixels wide and dashes 5 px on, 5 px off, while the main line
        // width comes from dp.
        this.dashedPaint.setStrokeWidth(5.0f);
        this.dashedPaint.setColor(this.getResources().getColor(AppResources3.ColorRes.color_gray));
        this.dashedPaint.setPathEffect(new DashPathEffect(new float[] { 5.0f, 5.0f }, 0.0f));
        this.dots = new Dot[3][3];
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                (this.dots[i][j] = new Dot()).row = i;
                this.dots[i][j].column = j;
                this.dots[i][j].bitmap = this.getNormalGestureBitmap();
            }
        }
    }

    /**
     * When false, onTouchEvent returns false for every event, so touches are ignored while the
     * current drawing stays on screen.
     */
    public void setInputEnabled(final boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    /**
     * Hiding the path suppresses the preset hint and all lines, and every dot then shows its plain
     * bitmap, while hit testing and the listener still work.
     */
    public void setPathHide(final boolean pathHidden) {
        this.pathHidden = pathHidden;
    }

    /**
     * Controls both the 25 ms vibration and the haptic feedback issued by addCellAt.
     */
    public void setTactileFeedbackEnabled(final boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * One listener is held; a later call replaces it and null stops the callback.
     */
    public void setGestureFinishListener(final OnPatternCompleteListener gestureFinishListener) {
        this.gestureFinishListener = gestureFinishListener;
    }

    /**
     * Shows the finished pattern in the given state and clears it 500 ms later; flashDrawCode(3),
     * for example, paints checked dots with the error bitmap and the line in the error colour
     * until then. The posted reset is removed if a new touch starts first.
     */
    public final void flashDrawCode(final int setDrawCode) {
        this.setDrawCode(setDrawCode);
        this.invalidate();
        this.handler.postDelayed(this.resetRunnable, 500L);
    }

    /**
     * Does not invalidate, so the new value appears only on the next draw pass.
     */
    public void setDrawCode(final int drawCode) {
        this.drawCode = drawCode;
    }

    /**
     * Clears the grid after 500 ms without changing drawCode first. The wrapper runnable sits on
     * the same handler, so a touch down removes it too.
     */
    public final void resetDelayed() {
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                LockPatternBlueStyleView.this.resetRunnable.run();
            }
        }, 500L);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int suggestedMinimumWidth = this.getSuggestedMinimumWidth();
        final int suggestedMinimumHeight = this.getSuggestedMinimumHeight();
        final int measuredWidth = resolveMeasured(widthMeasureSpec, suggestedMinimumWidth);
        final int measuredHeight = resolveMeasured(heightMeasureSpec, suggestedMinimumHeight);
        // The side of the square is the smaller measured size, e.g. 1080 by 1400 becomes 1080 by
        // 1080, so rows and columns get equal cell sizes, which the preset hint needs.
        final int min = Math.min(measuredWidth, measuredHeight);
        this.setMeasuredDimension(min, min);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Returning false lets the event go to the parent; both View.setEnabled and the separate
        // inputEnabled switch can block input.
        if (!this.inputEnabled || !this.isEnabled()) {
            return false;
        }
        // getAction is not masked, so secondary-pointer down and up events carry pointer index
        // bits, land in default and return false.
        switch (motionEvent.getAction()) {
            // Every pending callback, including a queued flashDrawCode or resetDelayed reset, is
            // dropped first. Otherwise that reset would fire and wipe the pattern while the new one
            // is being drawn.
            case MotionEvent.ACTION_DOWN: {
                this.handler.removeCallbacksAndMessages(null);
                // Running the reset synchronously clears any finished pattern still on screen
                // before the new one starts.
                this.resetRunnable.run();
                final float x = motionEvent.getX();
                final float y = motionEvent.getY();
                final Cell hitCell = this.addCellAt(x, y);
                if (hitCell != null) {
                    // A down outside every hit band starts nothing; handleMotionHistory starts the
                    // pattern when the finger first enters a cell.
                    this.setPatternInProgress(true);
                }
                else if (this.patternInProgress) {
                    this.setPatternInProgress(false);
                }
                if (hitCell != null) {
                    final float cellCenterX = this.getCellCenterX(hitCell.column);
                    final float cellCenterY = this.getCellCenterY(hitCell.row);
                    final float halfWidth = this.viewWidth / 2.0f;
                    final float halfHeight = this.viewHeight / 2.0f;
                    // Only the touched cell is invalidated: with 100 px cells, a hit on row 0,
                    // column 1 redraws x 100 to 200 and y 0 to 100.
                    this.invalidate((int)(cellCenterX - halfWidth), (int)(cellCenterY - halfHeight), (int)(cellCenterX + halfWidth), (int)(cellCenterY + halfHeight));
                }
                // Stored even on a miss, so the first move has a base for its movement test and
                // the trailing line.
                this.lastX = x;
                this.lastY = y;
                break;
            }
            // Every batched point is processed, so a fast swipe cannot skip cells.
            case MotionEvent.ACTION_MOVE: {
                this.handleMotionHistory(motionEvent);
                return true;
            }
            // selectedCells is kept here, so the finished pattern stays drawn until a reset.
            // Clearing patternInProgress makes the dot bitmaps follow drawCode from now on.
            case MotionEvent.ACTION_UP: {
                if (!this.selectedCells.isEmpty()) {
                    if (this.gestureFinishListener != null) {
                        // With a diagonal from top-left to bottom-right the listener receives 3
                        // and a string of the bytes 0, 4 and 8.
                        this.gestureFinishListener.onPatternComplete(this.selectedCells.size(), this.listToPass(this.selectedCells));
                    }
                    this.setPatternInProgress(false);
                    this.invalidate();
                }
                // An up with nothing selected is still consumed but changes no state.
                return true;
            }
            // The selection is cleared only if a pattern was under way.
            case MotionEvent.ACTION_CANCEL: {
                if (this.patternInProgress) {
                    this.resetRunnable.run();
                }
                return true;
            }
            default: {
                return false;
            }
        }
        // Only ACTION_DOWN reaches this return; consuming the down is what makes the view receive
        // the following moves.
        return true;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // With a 300 by 300 view each cell is 100 px and the centres fall at 50, 150 and 250 on
        // each axis.
        this.viewWidth = w / 3.0f;
        this.viewHeight = h / 3.0f;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The selection size is read once, so the segment loop below works on a fixed count.
        final int size = this.selectedCells.size();
        this.linePath.rewind();
        if (!this.pathHidden) {
            // Preset pattern: dashed lines with an arrow hint at each step, only when the cells are square
            if (this.hasPresetPattern && !this.displayPattern.isEmpty()) {
                // For square cells this is |1 - 1| = 0. With cells 100 px wide and 120 px tall it
                // is 0.2, so the hint is skipped and the invisible event is logged. An event is
                // logged on every draw pass that reaches this point.
                final float abs = Math.abs((this.getCellCenterY(1) - this.getCellCenterY(0)) / (this.getCellCenterX(1) - this.getCellCenterX(0)) - 1.0f);
                if (abs > 0.1f) {
                    EventTracker.logEvent("Applock_Line_Pattern_Invisible");
                }
                else {
                    EventTracker.logEvent("Applock_Line_Pattern_Visible");
                    // Each step from displayPattern[i] to [i + 1] gets a dashed line between the
                    // centres and a 10 dp arrow near the destination. The unrotated bitmap serves
                    // a step to the right; other angles follow screen coordinates, where y grows
                    // downward and positive rotation turns clockwise.
                    for (int i = 0; i < this.displayPattern.size() - 1; ++i) {
                        canvas.drawLine(this.getCellCenterX(this.displayPattern.get(i).column), this.getCellCenterY(this.displayPattern.get(i).row), this.getCellCenterX(this.displayPattern.get(i + 1).column), this.getCellCenterY(this.displayPattern.get(i + 1).row), this.dashedPaint);
                        // Same column, moving down: rotated 90 degrees about a point 37 dp above
                        // the destination centre, which is also the centre of the 10 dp bitmap
                        // drawn from 42 dp above.
                        if (Math.abs(this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column)) < 0.001f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) < 0.0f) {
                            canvas.save();
                            canvas.rotate(90.0f, this.getCellCenterX(this.displayPattern.get(i + 1).column), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(37));
                            // The hint bitmap is rebuilt from the vector resource for every arrow
                            // on every draw pass.
                            canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(5), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(42), this.bitmapPaint);
                            canvas.restore();
                        }
                        else if (Math.abs(this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column)) < 0.001f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) > 0.0f) {
                            // Same column, moving up: rotated -90 degrees about the point 37 dp
                            // below the destination, again the bitmap's centre.
                            canvas.save();
                            canvas.rotate(-90.0f, this.getCellCenterX(this.displayPattern.get(i + 1).column), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(37));
                            canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(5), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(32), this.bitmapPaint);
                            canvas.restore();
                        }
                        else if (Math.abs(this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row)) < 0.001f && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) < 0.0f) {
                            // Same row, moving right: no rotation, with the bitmap's centre 37 dp
                            // left of the destination centre.
                            canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(42), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(5), this.bitmapPaint);
                        }
                        else if (Math.abs(this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row)) < 0.001f && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) > 0.0f) {
                            // Same row, moving left: rotated 180 degrees about the bitmap's
                            // left-edge midpoint 42 dp right of the destination, which flips it
                            // onto the span 32 to 42 dp to the right.
                            canvas.save();
                            canvas.rotate(180.0f, this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(42), this.getCellCenterY(this.displayPattern.get(i + 1).row));
                            canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(42), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(5), this.bitmapPaint);
                            canvas.restore();
                        }
                        else {
                            // ratio is |dx / dy|. Equal rows were handled above, so dy is non-zero
                            // here, except for two consecutive equal cells. Those give 0/0, which
                            // is NaN, so no branch matches and no arrow is drawn.
                            final double ratio = Math.abs((this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column)) / (this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row)));
                            // With equal cell sides a diagonal step of one or two cells gives
                            // ratio 1, two columns and one row give 2, and one column and two rows
                            // give 0.5; the signs of the x and y differences pick the quadrant, so
                            // every step between two different cells matches one branch. Here the
                            // pivot is the bitmap's top-left corner, so each branch has its own dp
                            // offsets.
                            if (Math.abs((float) ratio - 1.0f) < 0.1f && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) < 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) < 0.0f) {
                                // Down-right diagonal at 45 degrees.
                                canvas.save();
                                canvas.rotate(45.0f, this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(27), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(34));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(27), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(34), this.bitmapPaint);
                                canvas.restore();
                            }
                            else if (Math.abs((float) ratio - 1.0f) < 0.1f && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) > 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) > 0.0f) {
                                // Up-left diagonal at -135 degrees.
                                canvas.save();
                                canvas.rotate(-135.0f, this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(27), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(34));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(27), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(34), this.bitmapPaint);
                                canvas.restore();
                            }
                            else if (Math.abs((float) ratio - 1.0f) < 0.1f && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) < 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) > 0.0f) {
                                // Up-right diagonal at -45 degrees.
                                canvas.save();
                                canvas.rotate(-45.0f, this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(35), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(28));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(35), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(28), this.bitmapPaint);
                                canvas.restore();
                            }
                            else if (Math.abs((float) ratio - 1.0f) < 0.1f && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) > 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) < 0.0f) {
                                // Down-left diagonal at 135 degrees.
                                canvas.save();
                                canvas.rotate(135.0f, this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(34), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(27));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(34), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(27), this.bitmapPaint);
                                canvas.restore();
                            }
                            else if (Math.abs((float) ratio - 2.0f) < 0.1f && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) < 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) < 0.0f) {
                                // Two right and one down: atan(1/2) is about 26.6 degrees.
                                canvas.save();
                                canvas.rotate(26.6f, this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(35), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(23));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(35), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(23), this.bitmapPaint);
                                canvas.restore();
                            }
                            else if (Math.abs(ratio - 0.5) < 0.05000000074505806 && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) < 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) < 0.0f) {
                                // One right and two down: 63.4 degrees, the complement of 26.6.
                                canvas.save();
                                canvas.rotate(63.4f, this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(15), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(41));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(15), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(41), this.bitmapPaint);
                                canvas.restore();
                            }
                            else if (Math.abs(ratio - 0.5) < 0.05000000074505806 && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) > 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) > 0.0f) {
                                // One left and two up: -116.6 degrees.
                                canvas.save();
                                canvas.rotate(-116.6f, this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(16), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(42));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(16), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(42), this.bitmapPaint);
                                canvas.restore();
                            }
                            else if (Math.abs((float) ratio - 2.0f) < 0.1f && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) > 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) > 0.0f) {
                                // Two left and one up: -153.4 degrees.
                                canvas.save();
                                canvas.rotate(-153.4f, this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(36), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(24));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(36), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(24), this.bitmapPaint);
                                canvas.restore();
                            }
                            else if (Math.abs(ratio - 0.5) < 0.05000000074505806 && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) < 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) > 0.0f) {
                                // One right and two up: -63.4 degrees.
                                canvas.save();
                                canvas.rotate(-63.4f, this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(24), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(36));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(24), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(36), this.bitmapPaint);
                                canvas.restore();
                            }
                            else if (Math.abs((float) ratio - 2.0f) < 0.1f && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) < 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) > 0.0f) {
                                // Two right and one up: -26.6 degrees.
                                canvas.save();
                                canvas.rotate(-26.6f, this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(44), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(16));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) - DisplayUtils2.dp(44), this.getCellCenterY(this.displayPattern.get(i + 1).row) + DisplayUtils2.dp(16), this.bitmapPaint);
                                canvas.restore();
                            }
                            else if (Math.abs(ratio - 0.5) < 0.05000000074505806 && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) > 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) < 0.0f) {
                                // One left and two down: 116.6 degrees.
                                canvas.save();
                                canvas.rotate(116.6f, this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(24), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(37));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(24), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(37), this.bitmapPaint);
                                canvas.restore();
                            }
                            else if (Math.abs((float) ratio - 2.0f) < 0.1f && this.getCellCenterX(this.displayPattern.get(i).column) - this.getCellCenterX(this.displayPattern.get(i + 1).column) > 0.0f && this.getCellCenterY(this.displayPattern.get(i).row) - this.getCellCenterY(this.displayPattern.get(i + 1).row) < 0.0f) {
                                // Two left and one down: 153.4 degrees.
                                canvas.save();
                                canvas.rotate(153.4f, this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(43), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(16));
                                canvas.drawBitmap(DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_hint, null), DisplayUtils2.dp(10), DisplayUtils2.dp(10)), this.getCellCenterX(this.displayPattern.get(i + 1).column) + DisplayUtils2.dp(43), this.getCellCenterY(this.displayPattern.get(i + 1).row) - DisplayUtils2.dp(16), this.bitmapPaint);
                                canvas.restore();
                            }
                        }
                    }
                }
            }
            // setColor also sets the alpha from the colour, undoing the fade given to the trailing
            // line on the previous draw.
            this.linePaint.setColor(this.getLineColor());
            int anyDrawn = 0;
            float prevCenterX = 0.0f;
            float prevCenterY = 0.0f;
            for (int j = 0; j < size; ++j) {
                final Cell cell = this.selectedCells.get(j);
                // The walk stops at the first cell not marked in cellChecked, so no later cell
                // gets connected.
                if (!this.cellChecked[cell.row][cell.column]) {
                    break;
                }
                final float centerX = this.getCellCenterX(cell.column);
                final float centerY = this.getCellCenterY(cell.row);
                // The first cell only seeds prevCenterX and prevCenterY; each later cell draws one
                // segment from the previous centre, each in its own drawPath call since the path
                // is rewound every time.
                if (j != 0) {
                    final Dot dot = this.dots[cell.row][cell.column];
                    this.linePath.rewind();
                    this.linePath.moveTo(prevCenterX, prevCenterY);
                    // While a Dot still holds the Float.MIN_VALUE set by its constructor, the
                    // segment ends at the cell centre; otherwise it ends at drawnX and drawnY.
                    if (dot.drawnX != Float.MIN_VALUE && dot.drawnY != Float.MIN_VALUE) {
                        this.linePath.lineTo(dot.drawnX, dot.drawnY);
                    }
                    else {
                        this.linePath.lineTo(centerX, centerY);
                    }
                    canvas.drawPath(this.linePath, this.linePaint);
                }
                anyDrawn = 1;
                prevCenterX = centerX;
                prevCenterY = centerY;
            }
            // Trailing line to the finger fades in as it moves away from the last cell
            if (this.patternInProgress && anyDrawn != 0) {
                this.linePath.rewind();
                this.linePath.moveTo(prevCenterX, prevCenterY);
                this.linePath.lineTo(this.lastX, this.lastY);
                // Alpha is clamp(4 * (distance / cell width - 0.3), 0, 1) * 255: with 100 px
                // cells, 30 px from the last centre gives 0, 40 px gives 102, and 55 px or more
                // gives 255.
                this.linePaint.setAlpha((int)(Math.min(1.0f, Math.max(0.0f, 4.0f * ((float)Math.sqrt((this.lastX - prevCenterX) * (this.lastX - prevCenterX) + (this.lastY - prevCenterY) * (this.lastY - prevCenterY)) / this.viewWidth - 0.3f))) * 255.0f));
                canvas.drawPath(this.linePath, this.linePaint);
            }
        }
        for (int k = 0; k < 3; ++k) {
            // Dots are drawn after the lines, so each bitmap covers the line ends at its centre.
            for (int dotCenterY = (int)this.getCellCenterY(k), l = 0; l < 3; ++l) {
                final Dot dot = this.dots[k][l];
                final int dotCenterX = (int)this.getCellCenterX(l);
                final boolean checked = this.cellChecked[k][l];
                final Rect rect = new Rect();
                Bitmap bitmap;
                // A checked dot uses the selected bitmap while the finger is down; afterwards
                // drawCode decides, matching the colour choice in getLineColor.
                if (checked && !this.pathHidden) {
                    if (this.patternInProgress) {
                        bitmap = this.getSelectedGestureBitmap();
                    }
                    else {
                        switch (this.drawCode) {
                            case 0:
                            case 1:
                            default: {
                                bitmap = this.getNormalGestureBitmap();
                                break;
                            }
                            case 2:
                            case 4:
                            case 5: {
                                bitmap = this.getSelectedGestureBitmap();
                                break;
                            }
                            case 3:
                            case 6: {
                                bitmap = this.getWrongGestureBitmap();
                                break;
                            }
                        }
                    }
                }
                else {
                    // An unchecked cell, or any cell while the path is hidden, falls back to the
                    // plain bitmap set in initView.
                    bitmap = null;
                }
                if (bitmap == null) {
                    bitmap = dot.bitmap;
                }
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                // Integer halving trims odd sizes: a 159 px bitmap gets a 158 px rect around the
                // centre, and drawBitmap scales it into that rect.
                rect.set(dotCenterX - width / 2, dotCenterY - height / 2, dotCenterX + width / 2, dotCenterY + height / 2);
                canvas.drawBitmap(bitmap, null, rect, this.bitmapPaint);
            }
        }
    }

    /**
     * AT_MOST returns the larger of the limit and the suggested minimum, UNSPECIFIED returns the
     * minimum, and EXACTLY returns the given size.
     */
    private static int resolveMeasured(final int measureSpec, final int minimum) {
        final int size = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            default: {
                return size;
            }
            case View.MeasureSpec.AT_MOST: {
                // With wrap_content, 800 px available and a minimum of 0, this yields 800, so the
                // view takes the whole limit.
                return Math.max(size, minimum);
            }
            case View.MeasureSpec.UNSPECIFIED: {
                return minimum;
            }
        }
    }

    /**
     * While the path is hidden the connecting colour is used; otherwise only drawCode 3 and 6 pick
     * the error colour, mirroring the dot bitmaps in onDraw.
     */
    private int getLineColor() {
        if (this.pathHidden) {
            return this.getGestureLineConnectingColor();
        }
        switch (this.drawCode) {
            default: {
                return this.getGestureLineConnectingColor();
            }
            case 6:
            case 3: {
                return this.getGestureLineWrongColor();
            }
        }
    }

    /**
     * Replays every point batched into this move event, oldest first, then the current point, so
     * each is hit-tested in order; 3 historical samples give 4 passes.
     */
    private void handleMotionHistory(final MotionEvent motionEvent) {
        final float lineWidth = this.getGestureLineWidth();
        final int historySize = motionEvent.getHistorySize();
        this.dirtyRect.setEmpty();
        boolean moved = false;
        for (int i = 0; i < historySize + 1; ++i) {
            float historicalX;
            if (i < historySize) {
                historicalX = motionEvent.getHistoricalX(i);
            }
            else {
                historicalX = motionEvent.getX();
            }
            float historicalY;
            if (i < historySize) {
                historicalY = motionEvent.getHistoricalY(i);
            }
            else {
                historicalY = motionEvent.getY();
            }
            final Cell addedCell = this.addCellAt(historicalX, historicalY);
            // size is read after addCellAt, so it already counts a cell added for this point and
            // any middle cell inserted with it.
            final int size = this.selectedCells.size();
            // A size of 1 means this point produced the first cell, which happens when the down
            // landed outside every hit band.
            if (addedCell != null && size == 1) {
                this.setPatternInProgress(true);
            }
            // lastX and lastY are not updated inside the loop, so every sample is compared with
            // the position stored by the previous event.
            final float dx = Math.abs(historicalX - this.lastX);
            final float dy = Math.abs(historicalY - this.lastY);
            if (dx > 0.0f || dy > 0.0f) {
                moved = true;
            }
            // The dirty area spans from the last selected cell's centre to this point, widened by
            // the line width to cover the round caps; when this point added a cell, that whole
            // cell is included so its new bitmap is redrawn.
            if (this.patternInProgress && size > 0) {
                final Cell cell = this.selectedCells.get(size - 1);
                final float cellCenterX = this.getCellCenterX(cell.column);
                final float cellCenterY = this.getCellCenterY(cell.row);
                float left = Math.min(cellCenterX, historicalX) - lineWidth;
                float right = Math.max(cellCenterX, historicalX) + lineWidth;
                float top = Math.min(cellCenterY, historicalY) - lineWidth;
                float bottom = Math.max(cellCenterY, historicalY) + lineWidth;
                if (addedCell != null) {
                    final float halfWidth = this.viewWidth * 0.5f;
                    final float halfHeight = this.viewHeight * 0.5f;
                    final float addedCenterX = this.getCellCenterX(addedCell.column);
                    final float addedCenterY = this.getCellCenterY(addedCell.row);
                    left = Math.min(addedCenterX - halfWidth, left);
                    right = Math.max(addedCenterX + halfWidth, right);
                    top = Math.min(addedCenterY - halfHeight, top);
                    bottom = Math.max(addedCenterY + halfHeight, bottom);
                }
                this.dirtyRect.union(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
            }
        }
        this.lastX = motionEvent.getX();
        this.lastY = motionEvent.getY();
        if (moved) {
            // Invalidating the previous dirty area together with the new one erases the trailing
            // line where it was last drawn; invalidRect then keeps this event's area for the next
            // move.
            this.invalidRect.union(this.dirtyRect);
            this.invalidate(this.invalidRect);
            this.invalidRect.set(this.dirtyRect);
        }
    }

    /**
     * The only writer of patternInProgress; false switches onDraw from the selected bitmap to the
     * drawCode look and removes the trailing line.
     */
    private void setPatternInProgress(final boolean patternInProgress) {
        this.patternInProgress = patternInProgress;
    }

    /**
     * Returns the newly entered cell, or null when the point is outside every hit band or on a
     * cell already taken. A skipped-over middle cell is inserted first, so the list stays a
     * continuous path.
     */
    private Cell addCellAt(final float x, final float y) {
        final Cell cell = this.getCellAt(x, y);
        Cell middleCell = null;
        if (cell != null) {
            // Vibration and haptic feedback fire once per call, even when a middle cell is also
            // added.
            if (this.tactileFeedbackEnabled && this.vibrator != null) {
                this.vibrator.vibrate(25L);
            }
            // When jumping two rows or columns, the cell in between is added as well
            if (!this.selectedCells.isEmpty()) {
                final Cell lastCell = this.selectedCells.get(this.selectedCells.size() - 1);
                final int rowDelta = cell.row - lastCell.row;
                final int columnDelta = cell.column - lastCell.column;
                // An axis moves one step toward the new cell only when it jumps by 2 and the other
                // axis does not jump by exactly 1. So (0,0) to (2,2) gives (1,1), (0,0) to (0,2)
                // gives (0,1), and (0,0) to (2,1) gives offsets 0 and 0, the last cell itself.
                middleCell = Cell.getCell(lastCell.row + ((Math.abs(rowDelta) == 2 && Math.abs(columnDelta) != 1) ? ((rowDelta > 0) ? 1 : -1) : 0), lastCell.column + ((Math.abs(columnDelta) == 2 && Math.abs(rowDelta) != 1) ? ((columnDelta > 0) ? 1 : -1) : 0));
            }
            // When nothing lies between, middleCell is the last cell, already checked, so this
            // test skips it; a middle cell entered earlier is not added again either.
            if (middleCell != null && !this.cellChecked[middleCell.row][middleCell.column]) {
                this.addCell(middleCell);
            }
            this.addCell(cell);
            if (this.tactileFeedbackEnabled) {
                // The flags ignore both the view's and the global haptic settings.
                this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
            return cell;
        }
        return null;
    }

    /**
     * Appends without checking; addCellAt rules out duplicates through cellChecked before calling
     * it.
     */
    private void addCell(final Cell cell) {
        this.cellChecked[cell.row][cell.column] = true;
        this.selectedCells.add(cell);
    }

    /**
     * A point inside a band but on an already checked cell returns null, so crossing an old dot
     * again adds nothing.
     */
    private Cell getCellAt(final float x, final float y) {
        final int rowAt = this.getRowAt(y);
        if (rowAt < 0) {
            return null;
        }
        final int columnAt = this.getColumnAt(x);
        if (columnAt < 0) {
            return null;
        }
        if (this.cellChecked[rowAt][columnAt]) {
            return null;
        }
        return Cell.getCell(rowAt, columnAt);
    }

    private int getRowAt(final float y) {
        final float bandHeight = this.viewHeight * this.hitScale;
        // With 100 px cells, no top padding and hitScale 0.6, the bands are (20, 80], (120, 180]
        // and (220, 280]; y = 100 lies between bands and gives -1. The band start adds the top
        // padding, while getCellCenterY does not.
        final float bandStart = this.getPaddingTop() + (this.viewHeight - bandHeight) / 2.0f;
        for (int i = 0; i < 3; ++i) {
            final float f = this.viewHeight * i + bandStart;
            if (y > f && y <= f + bandHeight) {
                return i;
            }
        }
        return -1;
    }

    private int getColumnAt(final float x) {
        final float bandWidth = this.viewWidth * this.hitScale;
        // Same banding across, with the left padding: x = 150 in 100 px cells falls in (120, 180]
        // and gives column 1.
        final float bandStart = this.getPaddingLeft() + (this.viewWidth - bandWidth) / 2.0f;
        for (int i = 0; i < 3; ++i) {
            final float f = this.viewWidth * i + bandStart;
            if (x > f && x <= f + bandWidth) {
                return i;
            }
        }
        return -1;
    }

    private float getCellCenterX(final int column) {
        // Column 2 with 100 px cells gives 2 * 100 + 50 = 250; padding is not added.
        return column * this.viewWidth + this.viewWidth / 2.0f;
    }

    private float getCellCenterY(final int row) {
        // Same formula vertically, also without padding.
        return row * this.viewHeight + this.viewHeight / 2.0f;
    }

    // Each byte holds row * 3 + column
    private static List<Cell> listToDrop(final String s) {
        // Byte 5 becomes row 1, column 2, and an empty string gives an empty list. Any byte
        // outside 0 to 8 makes Cell.getCell throw IllegalArgumentException; a negative byte like
        // -1 gives row 0 and column -1.
        final List<Cell> list = new ArrayList<Cell>();
        for (final byte b : s.getBytes()) {
            list.add(Cell.getCell(b / 3, b % 3));
        }
        return list;
    }

    /**
     * Replaces any earlier preset. If parsing throws, the flag is already set and the list already
     * cleared, so no hint is drawn. No redraw is requested here.
     */
    public final void setPresetPattern(final String s) {
        this.hasPresetPattern = true;
        this.displayPattern.clear();
        this.displayPattern.addAll(listToDrop(s));
    }

    /**
     * The dashed hint disappears only on the next draw pass, since nothing is invalidated here.
     */
    public final void clearPresetPattern() {
        this.hasPresetPattern = false;
        this.displayPattern.clear();
    }

    /**
     * Inverse of listToDrop: (1,2) becomes byte 5. Values 0 to 8 are control characters that
     * UTF-8, Android's default charset, decodes one char per byte, so the string round-trips
     * through listToDrop. A null list gives an empty string.
     */
    private String listToPass(final List<Cell> list) {
        if (list == null) {
            return "";
        }
        final int size = list.size();
        final byte[] array = new byte[size];
        for (int i = 0; i < size; ++i) {
            final Cell cell = list.get(i);
            array[i] = (byte)(cell.row * 3 + cell.column);
        }
        return new String(array);
    }

    /**
     * Plain dot at 53 dp; each call builds a new bitmap from the vector resource, including on
     * every draw of a checked dot with drawCode 0 or 1.
     */
    private Bitmap getNormalGestureBitmap() {
        return DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_unselected, null), DisplayUtils2.dp(53), DisplayUtils2.dp(53));
    }

    /**
     * Selected and error dots are 66 dp against 53 dp for the plain dot; onDraw centres every
     * bitmap on its cell, so the larger image grows evenly around the centre.
     */
    private Bitmap getSelectedGestureBitmap() {
        return DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_connecting, null), DisplayUtils2.dp(66), DisplayUtils2.dp(66));
    }

    private Bitmap getWrongGestureBitmap() {
        return DisplayUtils2.scaleBitmap(VectorDrawableCompat.create(this.getResources(), AppResources3.DrawableRes.gesture_dot_error, null), DisplayUtils2.dp(66), DisplayUtils2.dp(66));
    }

    private int getGestureLineConnectingColor() {
        return this.getResources().getColor(AppResources3.ColorRes.guide_app_blue_color);
    }

    private int getGestureLineWrongColor() {
        return this.getResources().getColor(AppResources3.ColorRes.guide_app_protect_error_color);
    }

    /**
     * Used both as the stroke width and as the margin around each dirty rect in
     * handleMotionHistory.
     */
    private int getGestureLineWidth() {
        return DisplayUtils2.dp(2);
    }

    /**
     * This is called on touch-up with a non-empty selection. patternSize is the cell count and
     * pattern is the byte string from listToPass.
     */
    public interface OnPatternCompleteListener
    {
        void onPatternComplete(final int patternSize, final String pattern);
    }

    /**
     * Per-cell drawing data: bitmap is the fallback image, and drawnX and drawnY, once set to
     * anything but Float.MIN_VALUE, replace the cell centre as a segment end in onDraw.
     */
    public static final class Dot
    {
        int row;
        int column;
        Bitmap bitmap;
        public float drawnX;
        public float drawnY;

        public Dot() {
            this.drawnX = Float.MIN_VALUE;
            this.drawnY = Float.MIN_VALUE;
        }
    }

    /**
     * Nine shared immutable instances indexed by row and column; getCell hands out the same object
     * for the same coordinates, so cells can be compared with ==.
     */
    public static final class Cell
    {
        private static final Cell[][] CELLS;
        final int row;
        final int column;

        private Cell(final int row, final int column) {
            checkRange(row, column);
            this.row = row;
            this.column = column;
        }

        /**
         * Both the constructor and getCell call this, so an out-of-range coordinate fails with
         * IllegalArgumentException before any array access.
         */
        private static void checkRange(final int row, final int column) {
            if (row < 0 || row > 2) {
                throw new IllegalArgumentException("row must be in range 0~2");
            }
            if (column < 0 || column > 2) {
                throw new IllegalArgumentException("column must be int range 0~2");
            }
        }

        public static Cell getCell(final int row, final int column) {
            checkRange(row, column);
            return Cell.CELLS[row][column];
        }

        @Override
        public final String toString() {
            return "(row = " + this.row + ",column = " + this.column + ")";
        }

        static {
            // Filled once when the class loads; this loop is the only caller of the private
            // constructor.
            CELLS = new Cell[3][3];
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 3; ++j) {
                    Cell.CELLS[i][j] = new Cell(i, j);
                }
            }
        }
    }
}
