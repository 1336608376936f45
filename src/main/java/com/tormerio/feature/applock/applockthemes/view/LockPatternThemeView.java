/*
 * Draws a 3x3 grid of themed dot bitmaps and records a pattern traced across them by touch.
 * onTouchEvent resets state on down and hands every historical and current move point to
 * handleMoveEvent, which calls detectCell. detectCell marks cells in hitCells and appends them to
 * patternCells. onDraw reads both to draw connecting lines and to choose the connecting, confirm
 * or wrong bitmaps according to drawCode. On up the cells go to the GestureFinishListener as a
 * string, and flashDrawCode shows a result state and then resets everything 500 ms later through
 * clearPatternRunnable. setThemeResources must be called before the view draws or handles a move,
 * because onDraw and handleMoveEvent read themeResources and cellStates directly.
 */
package com.tormerio.feature.applock.applockthemes.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import com.priledor.style.picscollage.AppLockTheme;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.Logger;

import java.util.ArrayList;
import java.util.List;

public class LockPatternThemeView extends View {
    // for drawing bitmaps and pattern
    private final Paint bitmapPaint = new Paint();
    /**
     * Stroke paint for the connecting lines. Its width comes from the theme, and onDraw sets its
     * colour each frame through getLineColor. Because that setColor call also replaces the alpha,
     * the alpha lowered for the trailing segment does not carry over to the next frame.
     */
    private final Paint pathPaint = new Paint();
    /**
     * Cells of the current pattern in the order they were joined, including filled-in middle
     * cells. A cell is added only while its hitCells flag is false, so the list never holds more
     * than the nine cells.
     */
    private final List<Cell> patternCells = new ArrayList<>(9);
    /**
     * Per-cell bitmap and connect point, built by setThemeResources and null until then.
     */
    private CellState[][] cellStates;
    /**
     * Mirrors patternCells as a grid. detectCell ignores a cell already marked here, so a dot
     * cannot be joined twice in one pattern.
     */
    private final boolean[][] hitCells = new boolean[3][3];
    /**
     * Reused for every line segment and rewound before each one, so no segment is drawn twice.
     */
    private final Path linePath = new Path();
    /**
     * Area invalidated by the previous move event. handleMoveEvent unions it with the new area so
     * the old trailing line is erased as well.
     */
    private final Rect invalidateRect = new Rect();
    /**
     * Area touched by the points of the current move event, rebuilt empty at the start of each
     * one.
     */
    private final Rect dirtyRect = new Rect();

    private AppLockTheme themeResources;

    private GestureFinishListener gestureFinishListener;
    private float cellWidth;
    private float cellHeight;

    /**
     * End point of the trailing line that follows the finger. clearPatternRunnable sets it to
     * Float.MIN_VALUE.
     */
    private float lastTouchX = -1;
    private float lastTouchY = -1;

    private boolean inputEnabled = true;
    private boolean pathHidden = false;
    private boolean tactileFeedbackEnabled = true;
    private boolean patternInProgress = false;

    private int normalColor;
    private int errorColor;
    private int confirmColor;

    /**
     * Result state: 2 selects confirm visuals, 3 selects wrong visuals, and 1 or any other value
     * draws as normal.
     */
    private int drawCode = 1;

    /**
     * Share of a cell's width and height, centred on the dot, that counts as a hit. For example,
     * with cellWidth 300 only a 180 px band in the middle of each column registers.
     */
    private float hitScale = 0.6f;

    private Vibrator vibrator;

    /**
     * Created only on API 26 and above. While it stays null, detectCell uses the older
     * vibrate(long) call instead.
     */
    private VibrationEffect vibrationEffect;

    public interface GestureFinishListener {
        /**
         * Receives one character per cell, built from the code row * 3 + column in the order the
         * cells were joined.
         */
        void onPatternDetected(String pattern);
    }

    /**
     * connectX and connectY hold Float.MIN_VALUE until a point is assigned. While they do, onDraw
     * ends the segment into this cell at the cell centre.
     */
    public static final class CellState {
        int row;
        int column;
        Bitmap bitmap;
        public float connectX = Float.MIN_VALUE;
        public float connectY = Float.MIN_VALUE;
    }

    /**
     * Immutable grid coordinate. The constructor is private and of() hands out cached instances,
     * so there is exactly one object for each row and column.
     */
    public static final class Cell {
        final int row;
        final int column;

        private Cell(int row, int column) {
            checkRange(row, column);
            this.row = row;
            this.column = column;
        }

        /**
         * Both the constructor and of() call this, so an index outside 0 to 2 throws
         * IllegalArgumentException before any array access.
         */
        private static void checkRange(int row, int column) {
            if (row < 0 || row > 2) {
                throw new IllegalArgumentException("row must be in range 0~2");
            }
            if (column < 0 || column > 2) {
                throw new IllegalArgumentException("column must be int range 0~2");
            }
        }

        // keep the memory allocation and gc hugging more to minimum
        private static final Cell[][] cache;

        static {
            cache = new Cell[3][3];
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    cache[row][column] = new Cell(row, column);
                }
            }
        }

        /**
         * Returns the shared instance instead of allocating one, which keeps allocation out of the
         * touch path.
         */
        public static Cell of(int row, int column) {
            checkRange(row, column);
            return cache[row][column];
        }

        @Override
        public final String toString() {
            return "(row = " + row + ",column = " + column + ")";
        }
    }

    public LockPatternThemeView(Context context) {
        super(context);
        init(context);
    }

    public LockPatternThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LockPatternThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Configures rounded anti-aliased stroke drawing, loads the fallback line colours used when no
     * theme is set, and prepares vibration.
     */
    private void init(Context context) {
        setClickable(true);
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);

        normalColor = getResources().getColor(AppResources3.ColorRes.app_lock_pattern_view_normal_color);
        errorColor = getResources().getColor(AppResources3.ColorRes.app_lock_pattern_view_error_color);
        confirmColor = getResources().getColor(AppResources3.ColorRes.app_lock_pattern_view_confirm_color);

        // set up vibrator
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A 25 ms one-shot at default amplitude, the same length as the pre-API-26 fallback in
        // detectCell.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrationEffect = VibrationEffect.createOneShot(25, VibrationEffect.DEFAULT_AMPLITUDE);
        }
    }

    /**
     * Applies the theme's line width and colour and rebuilds every CellState with the normal
     * bitmap for index i * 3 + j, for example index 5 for row 1, column 2. The fresh CellState
     * objects also drop any connect points set earlier.
     */
    public final void setThemeResources(AppLockTheme themeResources) {
        Logger.log("ZC_Theme_Gesture", "updateThemeResources()");

        this.themeResources = themeResources;

        pathPaint.setStrokeWidth(this.themeResources.getLineWidth());
        pathPaint.setColor(this.themeResources.getConnectingLineColor());

        cellStates = new CellState[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                cellStates[i][j] = new CellState();
                cellStates[i][j].row = i;
                cellStates[i][j].column = j;
                cellStates[i][j].bitmap = this.themeResources.getGestureDotNormal(i * 3 + j);
            }
        }
    }

    /**
     * Releases the cached bitmaps but keeps cellStates. Afterwards onDraw loads the normal bitmap
     * from themeResources on each frame.
     */
    public final void clearBitmaps() {
        if (cellStates != null) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    cellStates[i][j].bitmap = null;
                }
            }
        }
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void setPathHide(boolean pathHidden) {
        this.pathHidden = pathHidden;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setGestureFinishListener(GestureFinishListener gestureFinishListener) {
        this.gestureFinishListener = gestureFinishListener;
    }

    /**
     * Shows the given state immediately, then schedules clearPatternRunnable so the pattern and
     * state reset 500 ms later unless a new touch cancels it first.
     */
    public final void flashDrawCode(int drawCode) {
        setDrawCode(drawCode);
        invalidate();
        handler.postDelayed(clearPatternRunnable, 500);
    }

    public void setDrawCode(int drawCode) {
        this.drawCode = drawCode;
    }

    private Handler handler = new Handler();

    /**
     * Shared reset used by the delayed flash, touch down and cancel. It empties both patternCells
     * and hitCells so the two stay in step.
     */
    private Runnable clearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            // Resets display mode, hit cells, and last touch location.
            lastTouchX = Float.MIN_VALUE;
            lastTouchY = Float.MIN_VALUE;
            setPatternInProgress(false);
            patternCells.clear();
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    hitCells[row][column] = false;
                }
            }
            // postInvalidate, unlike invalidate, may be called from any thread. This matters
            // because the runnable also runs directly inside onTouchEvent.
            drawCode = 1;
            postInvalidate();
        }
    };

    /**
     * Maps a measure spec to a size. UNSPECIFIED keeps the suggested minimum, EXACTLY takes the
     * spec size, and AT_MOST takes the larger of the two. For example, AT_MOST 600 with minimum 0
     * gives 600.
     */
    private static int resolveMeasuredSize(int size, int measureSpec) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.max(size, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int minimumWidth = getSuggestedMinimumWidth();
        final int minimumHeight = getSuggestedMinimumHeight();
        int viewWidth = resolveMeasuredSize(minimumWidth, widthMeasureSpec);
        int viewHeight = resolveMeasuredSize(minimumHeight, heightMeasureSpec);

        // Forces a square on the smaller side, for example 900 x 1200 becomes 900 x 900, so the
        // three columns and three rows get equal cells.
        viewWidth = viewHeight = Math.min(viewWidth, viewHeight);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here lets the event pass to other views while input is disabled.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels any pending flash reset so it cannot wipe the pattern that this touch is
                // starting.
                handler.removeCallbacksAndMessages(null);
                // Runs the reset synchronously, so the new pattern starts from an empty list and
                // no hit cells.
                clearPatternRunnable.run();

                final float startX = event.getX();
                final float startY = event.getY();

                // check for new hit cell
                final Cell hitCell = detectCell(startX, startY);
                if (hitCell != null) {
                    setPatternInProgress(true);
                } else if (patternInProgress) {
                    // user probably went out of bounds, stop drawing a line
                    setPatternInProgress(false);
                }

                // invalidate widget for showing current touch point
                if (hitCell != null) {
                    final float hitX = getCellX(hitCell.column);
                    final float hitY = getCellY(hitCell.row);

                    // Invalidates one cell-sized box around the hit dot so its connecting bitmap
                    // is drawn.
                    final float touchRadius = cellWidth / 2;
                    final float touchRadius2 = cellHeight / 2;
                    invalidate((int) (hitX - touchRadius), (int) (hitY - touchRadius2), (int) (hitX + touchRadius), (int) (hitY + touchRadius2));
                }

                lastTouchX = startX;
                lastTouchY = startY;
                return true;
            case MotionEvent.ACTION_UP:
                // Reports only a non-empty pattern. The cells stay in place, so the pattern
                // remains on screen until flashDrawCode or the next touch down clears it.
                if (!patternCells.isEmpty()) {
                    if (gestureFinishListener != null) {
                        gestureFinishListener.onPatternDetected(convertPatternToString(patternCells));
                    }
                    setPatternInProgress(false);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is dropped without reporting it to the listener.
                if (patternInProgress) {
                    clearPatternRunnable.run();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(event);
                return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each cell is a third of the view inside its padding. For example, w = 900 with no
        // padding gives cellWidth 300.
        final float width = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        final float height = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;

        cellWidth = width;
        cellHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw the connecting line first
        if (!pathHidden) {
            // draw the connecting line first
            pathPaint.setColor(getLineColor());

            linePath.rewind();
            boolean anyCircle = false;
            float lastX = 0f;
            float lastY = 0f;
            // Draws one segment per joined cell, from the previous cell's centre to this cell. The
            // first cell only sets the starting point.
            for (int i = 0; i < patternCells.size(); i++) {
                Cell cell = patternCells.get(i);
                // Stops at the first cell that hitCells does not mark, so only the consistent
                // prefix of the list is drawn.
                if (!hitCells[cell.row][cell.column]) {
                    Logger.log("LockPatternThemeCustomView", "pattern is false ");
                    break;
                }
                anyCircle = true;
                float centerX = getCellX(cell.column);
                float centerY = getCellY(cell.row);
                if (i != 0) {
                    CellState state = cellStates[cell.row][cell.column];
                    linePath.rewind();
                    linePath.moveTo(lastX, lastY);
                    // Line is drawn from the previous cell to this cell's connect point, or its center if unset
                    if (state.connectX != Float.MIN_VALUE && state.connectY != Float.MIN_VALUE) {
                        linePath.lineTo(state.connectX, state.connectY);
                    } else {
                        linePath.lineTo(centerX, centerY);
                    }
                    canvas.drawPath(linePath, pathPaint);
                }
                lastX = centerX;
                lastY = centerY;
            }

            // draw last connecting line
            if (patternInProgress && anyCircle) {
                linePath.rewind();
                linePath.moveTo(lastX, lastY);
                linePath.lineTo(lastTouchX, lastTouchY);
                // Fades the trailing segment near its dot. With cellWidth 300 and a distance of
                // 120, frac is 0.4, giving (0.4 - 0.3) * 4 = 0.4, which is alpha 102. A distance
                // of 90 or less is invisible, and 165 or more is fully opaque.
                pathPaint.setAlpha((int) (calculateLastSegmentAlpha(lastX, lastY, lastTouchX, lastTouchY) * 255f));
                canvas.drawPath(linePath, pathPaint);
            }
        }
        // draw the circles
        for (int i = 0; i < 3; i++) {
            float centerY = getCellY(i);
            for (int j = 0; j < 3; j++) {
                CellState state = cellStates[i][j];

                // Centres are truncated to whole pixels before the bitmap rectangle is built.
                float currentCenterX = (int) getCellX(j);
                float currentCenterY = (int) centerY;
                boolean hitState = hitCells[i][j];
                Rect tempRect = new Rect();

                Bitmap currentBitmap = null;
                int position = state.row * 3 + state.column;

                // While a pattern is in progress, hit dots use the connecting bitmap. After it
                // ends they use confirm for drawCode 2 and wrong for 3. drawCode 1 leaves
                // currentBitmap null and falls through to the normal bitmap below.
                if (hitState && !pathHidden) {
                    if (patternInProgress) {
                        currentBitmap = themeResources.getGestureDotConnecting(position);
                    } else {
                        switch (drawCode) {
                            case 2:
                                currentBitmap = themeResources.getGestureDotConfirm(position);
                                break;
                            case 3:
                                currentBitmap = themeResources.getGestureDotWrong(position);
                                break;
                        }
                    }
                }

                if (currentBitmap == null) {
                    Logger.log("LockPatternThemeCustomView", "drawBitmap() bitmap  == null");
                    // Falls back to the cached normal bitmap, or fetches it from the theme when
                    // clearBitmaps has emptied the cache.
                    currentBitmap = (state.bitmap != null) ? state.bitmap : themeResources.getGestureDotNormal(position);
                }

                int bitmapWidth = currentBitmap.getWidth();
                int bitmapHeight = currentBitmap.getHeight();

                int halfBitmapWidth = bitmapWidth / 2;
                int halfBitmapHeight = bitmapHeight / 2;

                // The rectangle is twice the integer half-size, so an odd 45 px bitmap is scaled
                // into 44 px, centred on the cell.
                tempRect.set((int) (currentCenterX - halfBitmapWidth), (int) (currentCenterY - halfBitmapHeight), (int) (currentCenterX + halfBitmapWidth), (int) (currentCenterY + halfBitmapHeight));
                canvas.drawBitmap(currentBitmap, null, tempRect, bitmapPaint);
            }
        }
    }

    /**
     * Returns a 0 to 1 opacity from the distance between the two points measured in cell widths,
     * clamped at both ends.
     */
    private float calculateLastSegmentAlpha(float x, float y, float lastX, float lastY) {
        float diffX = x - lastX;
        float diffY = y - lastY;
        float dist = (float) Math.sqrt(diffX * diffX + diffY * diffY);
        float frac = dist / cellWidth;
        return Math.min(1f, Math.max(0f, (frac - 0.3f) * 4f));
    }

    /**
     * Uses the resource colours loaded in init when no theme is set, and the theme's colours
     * otherwise. While the path is hidden it always returns the base connecting colour, whatever
     * drawCode is.
     */
    private int getLineColor() {
        if (themeResources == null) {
            if (pathHidden) {
                return normalColor;
            } else {
                switch (drawCode) {
                    case 1:
                        return normalColor;
                    case 2:
                        return confirmColor;
                    case 3:
                        return errorColor;
                    default:
                        return normalColor;
                }
            }
        } else {
            if (pathHidden) {
                return themeResources.getConnectingLineColor();
            } else {
                switch (drawCode) {
                    case 1:
                        return themeResources.getConnectingLineColor();
                    case 2:
                        return themeResources.getPasswordConfirmLineColor();
                    case 3:
                        return themeResources.getPasswordWrongLineColor();
                    default:
                        return themeResources.getConnectingLineColor();
                }
            }
        }
    }

    /**
     * Encodes each cell as one byte holding row * 3 + column. For example, (0,0), (1,1), (2,2)
     * gives bytes 0, 4, 8. A null list gives "" and an empty list gives an empty string.
     */
    private String convertPatternToString(List<Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            Cell cell = pattern.get(i);
            res[i] = (byte) (cell.row * 3 + cell.column);
        }
        return new String(res);
    }

    /**
     * Handles every point the event batched since the last move, then the current point, so a fast
     * swipe cannot skip over a dot.
     */
    private void handleMoveEvent(MotionEvent event) {
        float lineWidth = themeResources.getLineWidth();
        final int historySize = event.getHistorySize();
        dirtyRect.setEmpty();
        boolean invalidateNow = false;
        for (int i = 0; i < historySize + 1; i++) {
            final float x = i < historySize ? event.getHistoricalX(i) : event.getX();
            final float y = i < historySize ? event.getHistoricalY(i) : event.getY();
            Cell hitCell = detectCell(x, y);
            int patternSize = patternCells.size();
            // patternSize is read after detectCell, so it equals 1 exactly when this point added
            // the first cell of the pattern. No fill-in can happen here because the list was empty
            // before.
            if (hitCell != null && patternSize == 1) {
                setPatternInProgress(true);
            }
            // only invalidate if the pointer actually moved
            final float dx = Math.abs(x - lastTouchX);
            final float dy = Math.abs(y - lastTouchY);
            // lastTouchX is updated only after the loop, so every point is compared with the last
            // position of the previous event.
            if (dx > 0 || dy > 0) {
                invalidateNow = true;
            }

            // Grows the dirty area to cover the trailing line from the last dot to this point,
            // plus the line width on each side.
            if (patternInProgress && patternSize > 0) {
                final Cell lastCell = patternCells.get(patternSize - 1);
                float lastCellCenterX = getCellX(lastCell.column);
                float lastCellCenterY = getCellY(lastCell.row);
                // Adjust for drawn segment from last cell to (x,y), padded by the line width.
                float left = Math.min(lastCellCenterX, x) - lineWidth;
                float right = Math.max(lastCellCenterX, x) + lineWidth;
                float top = Math.min(lastCellCenterY, y) - lineWidth;
                float bottom = Math.max(lastCellCenterY, y) + lineWidth;

                // Invalidate between the pattern's new cell and the pattern's previous cell
                if (hitCell != null) {
                    final float width = cellWidth * 0.5f;
                    final float height = cellHeight * 0.5f;
                    final float hitCellCenterX = getCellX(hitCell.column);
                    final float hitCellCenterY = getCellY(hitCell.row);

                    left = Math.min(hitCellCenterX - width, left);
                    right = Math.max(hitCellCenterX + width, right);
                    top = Math.min(hitCellCenterY - height, top);
                    bottom = Math.max(hitCellCenterY + height, bottom);
                }
                dirtyRect.union(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
            }
        }
        // Stores the current position as the end of the trailing line that onDraw will draw next.
        lastTouchX = event.getX();
        lastTouchY = event.getY();

        // Invalidates the previous and current dirty areas together, then keeps the current one so
        // the next event also erases this line.
        if (invalidateNow) {
            invalidateRect.union(dirtyRect);
            invalidate(invalidateRect);
            invalidateRect.set(dirtyRect);
        }
    }

    private void setPatternInProgress(boolean patternInProgress) {
        this.patternInProgress = patternInProgress;
    }

    private float getCellX(int column) {
        // Centre of a column. For example, cellWidth 300, no padding and column 2 give 750.
        return getPaddingLeft() + cellWidth * column + cellWidth / 2;
    }

    /**
     * Centre of a row, worked the same way as getCellX but with the top padding and cellHeight.
     */
    private float getCellY(int row) {
        return getPaddingTop() + cellHeight * row + cellHeight / 2;
    }

    /**
     * Finds the row band and then the column band that contain the point. For example, with
     * cellHeight 300 and hitScale 0.6 the band is 180 px and starts 60 px into the cell, so row 0
     * covers y in (60, 240] and row 1 covers (360, 540]. Points in the gaps between bands miss.
     */
    @SuppressLint("NewApi")
    private Cell detectCell(float x, float y) {
        // detect row cell
        final float touchableHeight = cellHeight * hitScale;
        float startY = getPaddingTop() + (cellHeight - touchableHeight) / 2f;
        int rowHit = -1;
        for (int i = 0; i < 3; i++) {
            float top = startY + i * cellHeight;
            if (y > top && y <= top + touchableHeight) {
                rowHit = i;
                break;
            }
        }
        if (rowHit < 0) {
            return null;
        }

        // detect column cell
        final float touchableWidth = cellWidth * hitScale;
        float startX = getPaddingLeft() + (cellWidth - touchableWidth) / 2f;
        int columnHit = -1;
        for (int i = 0; i < 3; i++) {
            float left = startX + i * cellWidth;
            if (x > left && x <= left + touchableWidth) {
                columnHit = i;
                break;
            }
        }
        if (columnHit < 0) {
            return null;
        }

        // if the Circle has been hit
        Cell hitCell = null;
        // A dot already in the pattern returns null, so sliding back over it adds nothing.
        if (rowHit >= 0 && columnHit >= 0 && !hitCells[rowHit][columnHit]) {
            hitCell = Cell.of(rowHit, columnHit);
        }
        // add the cell hit to list and provide feedback to user
        if (hitCell != null) {
            // if tactile feedback is enabled, vibrate
            if (tactileFeedbackEnabled && vibrator != null) {
                // Any exception from the vibrator is caught and printed, so failed feedback never
                // stops the cell from being added.
                try {
                    if (vibrationEffect == null) {
                        vibrator.vibrate(25);
                    } else {
                        vibrator.vibrate(vibrationEffect);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Add missing dots for pattern
            Cell checkedCell = null;
            // Adds the skipped middle dot when the jump is two steps along a row, a column or a
            // diagonal. For example, from (0,0) to (0,2) adds (0,1), and from (0,0) to (2,2) adds
            // (1,1). For adjacent or knight-like jumps such as (0,0) to (2,1), checkedCell stays
            // equal to the last cell, which is already hit and so is skipped.
            if (!patternCells.isEmpty()) {
                final Cell lastCell = patternCells.get(patternCells.size() - 1);
                int dRow = hitCell.row - lastCell.row;
                int dColumn = hitCell.column - lastCell.column;

                int fillInRow = lastCell.row;
                int fillInColumn = lastCell.column;

                if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
                    fillInRow = lastCell.row + ((dRow > 0) ? 1 : -1);
                }

                if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
                    fillInColumn = lastCell.column + ((dColumn > 0) ? 1 : -1);
                }

                checkedCell = Cell.of(fillInRow, fillInColumn);
            }

            if (checkedCell != null && !hitCells[checkedCell.row][checkedCell.column]) {
                addCell(checkedCell);
            }

            addCell(hitCell);
            return hitCell;
        }
        return null;
    }

    /**
     * The only place cells are recorded. It sets the flag and appends to the list together so
     * onDraw sees them match.
     */
    private void addCell(Cell cell) {
        hitCells[cell.row][cell.column] = true;
        patternCells.add(cell);
    }

}
