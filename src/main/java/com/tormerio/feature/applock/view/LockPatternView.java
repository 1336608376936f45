/*
 * A 3x3 lock-pattern input view that turns touch gestures into an ordered list of selected cells
 * and reports them to a listener when the finger lifts. Touch handling routes each down and move
 * sample through getCellAt, which finds the cell under the point, fills in a skipped middle cell,
 * and appends both through addCell, which marks them in the selected grid and starts dot
 * animations. onDraw reads the shared pattern, selected, dots, touch position and drawCode fields
 * to paint the dots, the segments between chosen cells, and the line still following the finger. A
 * clear runnable resets all of that state, either at the next touch down or 500 ms after a flash
 * or delayed clear.
 */
package com.tormerio.feature.applock.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priledor.style.picscollage.AppResources3;

import java.util.ArrayList;
import java.util.List;

public class LockPatternView extends View {
    /**
     * Per-cell drawing state indexed [row][column], filled in init; onDraw reads each dot's
     * radius, alpha, offsetY and animated x/y.
     */
    private Dot[][] dots;
    private int normalColor;
    private int errorColor;
    private int confirmColor;
    /**
     * Selects how onMeasure squares the view: 0 squares both sides, 1 squares only the height, 2
     * squares only the width, anything else keeps both measured sizes.
     */
    private int aspectMode = 0;
    private int dotSize;
    private int dotActivatedSize;
    private final Paint dotPaint = new Paint();
    private final Paint linePaint = new Paint();
    /**
     * Chosen cells in the order they were added; it holds at most nine entries because getCellAt
     * never returns a cell that is already selected.
     */
    private final List<Cell> pattern;
    /**
     * Mirrors pattern as a [row][column] lookup; getCellAt and onDraw check it so that a cell
     * cannot be chosen twice.
     */
    private final boolean[][] selected;
    private final Path linePath = new Path();
    /**
     * Area invalidated by the previous move event; handleMoveEvent merges it with the new area so
     * the old trailing line is also erased.
     */
    private final Rect invalidRect = new Rect();
    private final Rect tempInvalidRect = new Rect();
    /**
     * Last touch point in view pixels, used as the free end of the trailing line and as the start
     * point of the dot center animation.
     */
    private float touchX = -1f;
    private float touchY = -1f;
    /**
     * Size of one grid cell, a third of the padded width or height; set in onSizeChanged and used
     * by every center and hit calculation.
     */
    private float cellWidth;
    private float cellHeight;
    private boolean inputEnabled;
    private boolean pathHidden;
    private boolean tactileFeedbackEnabled;
    private boolean patternInProgress;
    private int linePathWidth;
    /**
     * Selects the colour of the selected dots and the lines: 1 gives normalColor, 2, 4 and 5 give
     * confirmColor, 3 and 6 give errorColor.
     */
    private int drawCode = 1;
    /**
     * Fraction of a cell's width and height that counts as a hit, centered in the cell, so touches
     * near cell borders select nothing.
     */
    private float hitScale;
    private OnPatternListener gestureListener;
    /**
     * Line colour used only when drawCode is outside the codes getLineColor maps; it defaults to
     * opaque white.
     */
    private int lineColor;
    private Vibrator vibrator;
    private VibrationEffect vibrationEffect;
    private Handler handler;
    /**
     * Shared reset step used by touch down, touch cancel, flashDrawCode and clearPatternDelayed.
     */
    private Runnable clearPatternRunnable;

    /**
     * The three constructors run the same field setup; init must run last because it reads
     * resources and builds the dots.
     */
    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputEnabled = true;
        pathHidden = false;
        tactileFeedbackEnabled = true;
        patternInProgress = false;
        hitScale = 0.6f;
        lineColor = Color.argb(255, 255, 255, 255);
        handler = new Handler();
        clearPatternRunnable = new Runnable() {
            @Override
            public void run() {
                // Moves the touch point to a sentinel far from any cell before the pattern is
                // emptied.
                touchX = Float.MIN_VALUE;
                touchY = Float.MIN_VALUE;
                setPatternInProgress(false);
                pattern.clear();
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        selected[i][j] = false;
                    }
                }
                // Stops running center animations so no dot keeps moving toward a cell that is no
                // longer selected.
                cancelDotAnimations();
                // Puts the colour back to normal so the next gesture does not start out in a
                // confirm or error colour.
                drawCode = 1;
                postInvalidate();
            }
        };
        pattern = new ArrayList(9);
        selected = new boolean[3][3];
        init(context);
    }

    public LockPatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inputEnabled = true;
        pathHidden = false;
        tactileFeedbackEnabled = true;
        patternInProgress = false;
        hitScale = 0.6f;
        lineColor = Color.argb(255, 255, 255, 255);
        handler = new Handler();
        clearPatternRunnable = new Runnable() {
            @Override
            public void run() {
                touchX = Float.MIN_VALUE;
                touchY = Float.MIN_VALUE;
                setPatternInProgress(false);
                pattern.clear();
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        selected[i][j] = false;
                    }
                }
                cancelDotAnimations();
                drawCode = 1;
                postInvalidate();
            }
        };
        pattern = new ArrayList(9);
        selected = new boolean[3][3];
        init(context);
    }

    public LockPatternView(Context context) {
        super(context);
        inputEnabled = true;
        pathHidden = false;
        tactileFeedbackEnabled = true;
        patternInProgress = false;
        hitScale = 0.6f;
        lineColor = Color.argb(255, 255, 255, 255);
        handler = new Handler();
        clearPatternRunnable = new Runnable() {
            @Override
            public void run() {
                touchX = Float.MIN_VALUE;
                touchY = Float.MIN_VALUE;
                setPatternInProgress(false);
                pattern.clear();
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        selected[i][j] = false;
                    }
                }
                cancelDotAnimations();
                drawCode = 1;
                postInvalidate();
            }
        };
        pattern = new ArrayList(9);
        selected = new boolean[3][3];
        init(context);
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setPathHide(boolean pathHide) {
        this.pathHidden = pathHide;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setGestureFinishListener(OnPatternListener listener) {
        this.gestureListener = listener;
    }

    /**
     * Shows the pattern in the given colour code at once, then clears the pattern 500 ms later;
     * touching the view before then cancels the clear.
     */
    public final void flashDrawCode(int flashDrawCode) {
        setDrawCode(flashDrawCode);
        invalidate();
        handler.postDelayed(clearPatternRunnable, 500L);
    }

    public void setDrawCode(int drawCode) {
        this.drawCode = drawCode;
    }

    /**
     * Clears the pattern after 500 ms without changing drawCode first, so the current colour stays
     * until the clear runs.
     */
    public final void clearPatternDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                clearPatternRunnable.run();
            }
        }, 500L);
    }

    /**
     * Measures each side with measureDimension, then applies aspectMode; for example width 400 and
     * height 600 in mode 0 give 400x400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        int viewWidth = measureDimension(widthMeasureSpec, minimumWidth);
        int viewHeight = measureDimension(heightMeasureSpec, minimumHeight);

        int finalWidth;
        int finalHeight;
        switch (aspectMode) {
            case 0:
                finalWidth = Math.min(viewWidth, viewHeight);
                finalHeight = finalWidth;
                break;
            case 1:
                finalWidth = viewWidth;
                finalHeight = Math.min(viewWidth, viewHeight);
                break;
            case 2:
                finalWidth = Math.min(viewWidth, viewHeight);
                finalHeight = viewHeight;
                break;
            default:
                finalWidth = viewWidth;
                finalHeight = viewHeight;
                break;
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * Handles the raw action codes 0 down, 1 up, 2 move and 3 cancel; it returns false while input
     * or the view is disabled, so no further events of that gesture arrive.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (inputEnabled && isEnabled()) {
            switch (event.getAction()) {
                case 0:
                    // Drops any pending delayed clear so it cannot wipe the gesture that is
                    // starting, then resets at once.
                    handler.removeCallbacksAndMessages(null);
                    clearPatternRunnable.run();
                    float x = event.getX();
                    float y = event.getY();
                    // getCellAt also selects the hit cell, vibrates, and starts its animations, so
                    // a down on a dot records the first cell.
                    final Cell hitCell = getCellAt(x, y);
                    if (hitCell != null) {
                        setPatternInProgress(true);
                    } else if (patternInProgress) {
                        setPatternInProgress(false);
                    }

                    if (hitCell != null) {
                        final float startX = getCellCenterX(hitCell.column);
                        final float startY = getCellCenterY(hitCell.row);
                        final float widthOffset = cellWidth / 2f;
                        final float heightOffset = cellHeight / 2f;
                        // Redraws only the hit cell's box, which is one cell wide and tall around
                        // its center.
                        invalidate((int) (startX - widthOffset), (int) (startY - heightOffset),
                                (int) (startX + widthOffset), (int) (startY + heightOffset));
                    }
                    // Stored after getCellAt, so addCell started that cell's center animation from
                    // the previous touch point.
                    touchX = x;
                    touchY = y;
                    return true;

                // On up the pattern and selected grid are kept, so the finished pattern stays on
                // screen until flashDrawCode, clearPatternDelayed or the next down clears it.
                case 1:
                    if (!pattern.isEmpty()) {
                        if (gestureListener != null) {
                            OnPatternListener listener = gestureListener;
                            int length = pattern.size();
                            String patternString;
                            if (pattern == null) {
                                patternString = "";
                            } else {
                                int size = pattern.size();
                                byte[] patternBytes = new byte[size];

                                for (int i = 0; i < size; ++i) {
                                    Cell cell = pattern.get(i);
                                    // Each cell becomes one character whose code is row*3+column;
                                    // for example (0,0),(1,1),(2,2) gives character codes 0, 4, 8.
                                    patternBytes[i] = (byte) (cell.row * 3 + cell.column);
                                }

                                patternString = new String(patternBytes);
                            }

                            listener.onPatternDetected(length, patternString);
                        }

                        // Ending the gesture lets onDraw colour the selected dots by drawCode and
                        // stop drawing the trailing line.
                        setPatternInProgress(false);
                        cancelDotAnimations();
                        invalidate();
                    }

                    return true;

                case 2:
                    handleMoveEvent(event);
                    return true;

                case 3:
                    // A cancel during a gesture discards it without calling the listener.
                    if (patternInProgress) {
                        clearPatternRunnable.run();
                    }
                    return true;

                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example a 300-pixel width with no padding gives cells 100 wide, with centers at 50,
        // 150 and 250.
        cellWidth = ((float) (w - getPaddingLeft() - getPaddingRight())) / 3f;
        cellHeight = ((float) (h - getPaddingTop() - getPaddingBottom())) / 3f;
    }

    /**
     * Draws all nine dots first, then unless the path is hidden draws one segment per consecutive
     * pair of chosen cells and finally the segment to the finger.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        linePath.rewind();
        final int count = pattern.size();

        for (int i = 0; i < 3; i++) {
            int row = i;
            float centerY = getCellCenterY(i);
            for (int j = 0; j < 3; j++) {
                int column = j;
                LockPatternView.Dot dot = this.dots[row][column];
                float centerX = (int) getCellCenterX(j);
                float dotY = (int) centerY + dot.offsetY;
                float size = dot.radius;
                boolean isSelected = this.selected[row][column];
                float alpha = dot.alpha;
                Paint dotPaint = this.dotPaint;
                int mode;
                // Selected dots take the drawCode colour only after the gesture ends; while
                // drawing, and whenever the path is hidden, every dot uses normalColor.
                if (isSelected && !pathHidden && !patternInProgress) {
                    switch (drawCode) {
                        case 1:
                            mode = normalColor;
                            break;

                        case 2:
                        case 4:
                        case 5:
                            mode = confirmColor;
                            break;

                        case 3:
                        case 6:
                            mode = errorColor;
                            break;

                        default:
                            mode = normalColor;
                            break;
                    }
                } else {
                    mode = normalColor;
                }

                dotPaint.setColor(mode);
                // setAlpha after setColor, since setColor also overwrites the paint's alpha.
                dotPaint.setAlpha((int) (alpha * 255.0f));
                canvas.drawCircle(centerX, dotY, size, dotPaint);
            }
        }

        if (!pathHidden) {
            // setColor also puts alpha back to opaque, undoing the fading alpha left by the
            // trailing line of the previous frame.
            linePaint.setColor(getLineColor());
            float lastX = 0.0f;
            float lastY = 0.0f;
            boolean drawLastPath = false;

            int i;
            for (i = 0; i < count; ++i) {
                LockPatternView.Cell n = pattern.get(i);
                // Stops at the first chosen cell that is no longer marked selected.
                if (!selected[n.row][n.column]) {
                    break;
                }

                float centerX = (float) getCellCenterX(n.column);
                float centerY = (float) getCellCenterY(n.row);
                if (i != 0) {
                    Dot dot = dots[n.row][n.column];
                    linePath.rewind();
                    linePath.moveTo(lastX, lastY);

                    // While a dot's center animation is running the segment ends at the dot's
                    // moving position; otherwise it ends at the cell center.
                    if (dot.x != Float.MIN_VALUE && dot.y != Float.MIN_VALUE) {
                        linePath.lineTo(dot.x, dot.y);
                    } else {
                        linePath.lineTo(centerX, centerY);
                    }

                    canvas.drawPath(linePath, linePaint);
                }

                lastX = centerX;
                lastY = centerY;
                drawLastPath = true;
            }

            // The trailing line is drawn only mid-gesture and only when at least one cell was
            // drawn above.
            if (patternInProgress && drawLastPath) {
                linePath.rewind();
                linePath.moveTo(lastX, lastY);
                linePath.lineTo(touchX, touchY);
                float x = touchX - lastX;
                float y = touchY - lastY;
                float thisCellLength = (float) Math.sqrt(x * x + y * y);
                float percentageOfNextCell = thisCellLength / cellWidth;
                float alpha = 0.3F;
                // Fades the trailing line in by its length in cells; with cellWidth 100 a length
                // of 40 gives 4*(0.4-0.3)=0.4, alpha 102, while 30 or less gives 0 and 55 or more
                // gives fully opaque.
                alpha = 4.0F * (percentageOfNextCell - alpha);
                alpha = Math.min(1.0F, alpha);
                alpha = Math.max(0.0F, alpha);
                linePaint.setAlpha((int) (alpha * 255.0F));
                canvas.drawPath(linePath, linePaint);
            }
        }
    }

    /**
     * Loads the three colours and the line and dot sizes from resources, sets up both paints and
     * the 3x3 dots, and gets the vibrator service.
     */
    private void init(Context context) {
        setClickable(true);
        normalColor = getResources().getColor(AppResources3.ColorRes.app_lock_pattern_view_normal_color);
        errorColor = getResources().getColor(AppResources3.ColorRes.app_lock_pattern_view_error_color);
        confirmColor = getResources().getColor(AppResources3.ColorRes.app_lock_pattern_view_confirm_color);

        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setColor(normalColor);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePathWidth = getResources().getDimensionPixelSize(AppResources3.DimenRes.lock_pattern_view_line_path_width);
        linePaint.setStrokeWidth(linePathWidth);

        dotSize = getResources().getDimensionPixelSize(AppResources3.DimenRes.lock_pattern_view_dot_size);
        dotActivatedSize = getResources().getDimensionPixelSize(AppResources3.DimenRes.lock_pattern_view_dot_activated_size);

        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);

        dots = new Dot[3][3];
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                dots[i][j] = new Dot();
                // Integer division, so an odd dot size rounds the starting radius down.
                dots[i][j].radius = dotSize / 2;
                dots[i][j].row = i;
                dots[i][j].column = j;
            }
        }

        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A 25 ms one-shot at the default amplitude; on older platform versions
            // vibrationEffect stays null and getCellAt uses the plain duration call.
            vibrationEffect = VibrationEffect.createOneShot(25, -1);
        }
    }

    /**
     * Resolves one measure spec: EXACTLY uses the given size, AT_MOST the larger of the given size
     * and the suggested minimum, UNSPECIFIED the minimum.
     */
    private static int measureDimension(int measureSpec, int defaultSize) {
        int specSize = View.MeasureSpec.getSize(measureSpec);
        int finalSize;
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                finalSize = specSize;
                break;
            case View.MeasureSpec.AT_MOST:
                finalSize = Math.max(specSize, defaultSize);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                finalSize = defaultSize;
                break;
            default:
                finalSize = specSize;
                break;
        }
        return finalSize;
    }

    /**
     * Mirrors the dot colour mapping in onDraw; a hidden path always gives normalColor.
     */
    private int getLineColor() {
        if (pathHidden) {
            return normalColor;
        } else {
            switch (drawCode) {
                case 1:
                    return normalColor;

                case 2:
                case 4:
                case 5:
                    return confirmColor;

                case 3:
                case 6:
                    return errorColor;

                default:
                    break;
            }
        }

        // Reached only for drawCode values outside 1 to 6.
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Walks every batched historical sample and then the current point, so a fast swipe still
     * selects cells it passed over between events.
     */
    private void handleMoveEvent(MotionEvent event) {
        boolean anyCircle = false;
        float curX = -100.0F;
        float curY = -100.0F;

        float lineWidth = linePathWidth;
        LockPatternView.Cell hitCell;
        int count = event.getHistorySize();
        this.tempInvalidRect.setEmpty();

        for (int i = 0; i < count + 1; ++i) {
            curX = i < count ? event.getHistoricalX(i) : event.getX();
            curY = i < count ? event.getHistoricalY(i) : event.getY();
            hitCell = getCellAt(curX, curY);
            int patternSize = pattern.size();
            // After the first cell is added by a hit here, the gesture is marked in progress.
            if (hitCell != null && patternSize == 1) {
                setPatternInProgress(true);
            }

            // Compared against the touch point stored at the end of the previous event, because
            // touchX and touchY are only updated after the loop.
            float dx = Math.abs(curX - touchX);
            float dy = Math.abs(curY - touchY);
            if (dx > 0.0F || dy > 0.0F) {
                anyCircle = true;
            }

            // Grows the dirty area to cover the line from the last chosen cell's center to this
            // sample, padded by the line width.
            if (patternInProgress && patternSize > 0) {
                LockPatternView.Cell cell = pattern.get(patternSize - 1);
                float cellX = getCellCenterX(cell.column);
                float cellY = getCellCenterY(cell.row);
                float left = Math.min(cellX, curX) - lineWidth;
                float right = Math.max(cellX, curX) + lineWidth;
                float top = Math.min(cellY, curY) - lineWidth;
                float bottom = Math.max(cellY, curY) + lineWidth;
                // A newly hit cell also needs its whole cell box redrawn for its growing dot.
                if (hitCell != null) {
                    float width = cellWidth * 0.5F;
                    float height = cellHeight * 0.5F;
                    float hitCellX = getCellCenterX(hitCell.column);
                    float hitCellY = getCellCenterY(hitCell.row);
                    left = Math.min(hitCellX - width, left);
                    right = Math.max(hitCellX + width, right);
                    top = Math.min(hitCellY - height, top);
                    bottom = Math.max(hitCellY + height, bottom);
                }

                tempInvalidRect.union(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
            }
        }

        touchX = event.getX();
        touchY = event.getY();
        if (anyCircle) {
            // Invalidates the union of the old and new areas, then keeps only the new area so the
            // next move erases exactly this frame's line.
            invalidRect.union(tempInvalidRect);
            invalidate(invalidRect);
            invalidRect.set(tempInvalidRect);
        }
    }

    /**
     * Only dots with a running center animation are reset; their x and y go back to the sentinel
     * so onDraw ends segments at cell centers.
     */
    private void cancelDotAnimations() {
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                Dot dot = dots[i][j];
                if (dot.animator != null) {
                    dot.animator.cancel();
                    dot.x = Float.MIN_VALUE;
                    dot.y = Float.MIN_VALUE;
                }
            }
        }
    }

    private void setPatternInProgress(boolean inProgress) {
        patternInProgress = inProgress;
    }

    /**
     * Finds the unselected cell under a point and, as a side effect, vibrates and appends that
     * cell plus any skipped middle cell to the pattern; returns null for a miss or an already
     * selected cell.
     */
    @SuppressLint("NewApi")
    private Cell getCellAt(float x, float y) {
        final float currentCellHeight = cellHeight * hitScale;
        // The hit band sits in the middle of each cell; with cellHeight 100, hitScale 0.6 and no
        // padding the rows cover (20,80], (120,180] and (220,280], so y=100 hits nothing.
        final float mPadding = getPaddingTop() + (cellHeight - currentCellHeight) / 2f;
        int row = -1;
        for (int i = 0; i < 3; i++) {
            final float top = mPadding + cellHeight * i;
            if (y > top && y <= top + currentCellHeight) {
                row = i;
                break;
            }
        }

        Cell result = null;
        if (row >= 0) {
            final float currentCellWidth = cellWidth * hitScale;
            final float mPadding2 = getPaddingLeft() + (cellWidth - currentCellWidth) / 2f;
            int column = -1;
            for (int i = 0; i < 3; i++) {
                final float left = mPadding2 + cellWidth * i;
                if (x > left && x <= left + currentCellWidth) {
                    column = i;
                    break;
                }
            }

            // Rejecting already selected cells makes each cell appear at most once in the pattern.
            if (column >= 0 && !selected[row][column]) {
                result = Cell.of(row, column);
            }
        }

        if (null != result) {
            if (tactileFeedbackEnabled && null != vibrator) {
                try {
                    if (null == vibrationEffect) {
                        vibrator.vibrate(25);
                    } else {
                        vibrator.vibrate(vibrationEffect);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The middle cell is found only for a jump of two rows or columns in a straight or
            // diagonal line; for example (0,0) to (2,2) gives (1,1), and (0,0) to (0,2) gives
            // (0,1).
            Cell fillInGapCell = null;
            if (!pattern.isEmpty()) {
                final Cell lastCell = pattern.get(pattern.size() - 1);
                int fillInRow;
                int fillInColumn;
                int rowDiff = result.row - lastCell.row;
                int columnDiff = result.column - lastCell.column;
                fillInColumn = lastCell.column;
                fillInRow = lastCell.row;

                // A knight-like move such as (0,0) to (2,1) changes neither coordinate, so the
                // fill-in cell equals the last cell.
                if (Math.abs(rowDiff) == 2 && Math.abs(columnDiff) != 1) {
                    fillInRow = lastCell.row + (rowDiff > 0 ? 1 : -1);
                }
                if (Math.abs(columnDiff) == 2 && Math.abs(rowDiff) != 1) {
                    fillInColumn = lastCell.column + (columnDiff > 0 ? 1 : -1);
                }

                fillInGapCell = Cell.of(fillInRow, fillInColumn);
            }

            // The selected check skips a middle cell already chosen and also the last cell itself
            // when no gap exists.
            if (fillInGapCell != null && !selected[fillInGapCell.row][fillInGapCell.column]) {
                addCell(fillInGapCell);
            }
            addCell(result);
        }

        return result;
    }

    /**
     * Marks a cell selected and appends it; unless the path is hidden, its dot grows to the
     * activated size over 96 ms, shrinks back over 192 ms, and its center slides from the touch
     * point to the cell center over 100 ms.
     */
    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (!pathHidden) {
            final Dot dot = dots[cell.row][cell.column];
            animateDotRadius(dotSize / 2, dotActivatedSize / 2, 96, dot, new Runnable() {
                @Override
                public void run() {
                    animateDotRadius(dotActivatedSize / 2, dotSize / 2, 192, dot, null);
                }
            });

            animateDotCenter(dot, touchX, touchY, getCellCenterX(cell.column), getCellCenterY(cell.row));
        }
    }

    /**
     * Animates a dot's radius from start to end and redraws on each frame; endRunnable, when
     * given, runs when the animation ends.
     */
    private void animateDotRadius(final float start, final float end, final long duration, final Dot dot, Runnable endRunnable) {
        final ValueAnimator radiusAnimation = ValueAnimator.ofFloat(start, end);
        radiusAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dot.radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        if (endRunnable != null) {
            radiusAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endRunnable.run();
                }
            });
        }

        // A null interpolator makes the radius change linearly.
        radiusAnimation.setInterpolator(null);
        radiusAnimation.setDuration(duration);
        radiusAnimation.start();
    }

    /**
     * Moves the dot's drawn position in a straight line from the start point to the end point over
     * 100 ms and stores the animator on the dot so cancelDotAnimations can stop it.
     */
    private void animateDotCenter(final Dot dot, final float startX, final float startY, final float endX, final float endY) {
        final ValueAnimator animation = ValueAnimator.ofFloat(0.0F, 1.0F);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (Float) animation.getAnimatedValue();
                dot.x = startX * (1.0F - percent) + endX * percent;
                dot.y = startY * (1.0F - percent) + endY * percent;
                invalidate();
            }
        });

        // Clearing the reference on end stops cancelDotAnimations from resetting a dot that
        // already reached its center.
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                dot.animator = null;
            }
        });

        animation.setInterpolator(null);
        animation.setDuration(100L);
        animation.start();
        dot.animator = animation;
    }

    /**
     * Center of a column in view pixels; with cellWidth 100 and left padding 10, column 2 gives
     * 10+200+50=260.
     */
    private float getCellCenterX(int column) {
        return getPaddingLeft() + column * cellWidth + cellWidth / 2f;
    }

    private float getCellCenterY(int row) {
        return getPaddingTop() + row * cellHeight + cellHeight / 2f;
    }

    /**
     * Called on touch up with the number of cells and the pattern encoded one character per cell.
     */
    public interface OnPatternListener {
        void onPatternDetected(int length, String pattern);
    }

    /**
     * Mutable drawing state for one grid position.
     */
    public static final class Dot {
        int row;
        int column;
        /**
         * Float.MIN_VALUE means no animated position, so onDraw falls back to the cell center.
         */
        public float x = Float.MIN_VALUE;
        public float y = Float.MIN_VALUE;
        float alpha = 1.0f;
        float offsetY;
        float radius;
        public ValueAnimator animator;
    }

    /**
     * Immutable row and column of a grid position, each from 0 to 2.
     */
    public static final class Cell {
        final int row;
        final int column;
        /**
         * Holds all nine instances, built once, so of returns the same object for the same
         * position.
         */
        private static final Cell[][] cells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; ++i) {
                for (int j = 0; j < 3; ++j) {
                    cells[i][j] = new Cell(i, j);
                }
            }
        }

        private Cell(int i, int j) {
            checkRange(i, j);
            row = i;
            column = j;
        }

        private static void checkRange(int row, int column) {
            if (row >= 0 && row <= 2) {
                if (column < 0 || column > 2) {
                    throw new IllegalArgumentException("column must be int range 0~2");
                }
            } else {
                throw new IllegalArgumentException("row must be in range 0~2");
            }
        }

        /**
         * Throws IllegalArgumentException for a row or column outside 0 to 2.
         */
        public static Cell of(int row, int column) {
            checkRange(row, column);
            return cells[row][column];
        }

        public final String toString() {
            return "(row = " + row + ",column = " + column + ")";
        }
    }

}
