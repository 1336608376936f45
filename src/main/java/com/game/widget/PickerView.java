package com.game.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.priledor.style.picscollage.PickerOption;

import java.util.List;

/**
 * A wheel of values from minIndex to maxIndex that wraps around, showing three rows with the
 * picked value in the middle. The user drags it, or spinBy-style callers scroll it through the
 * scroller; scrolling down by one row picks the previous value. Subclasses draw their own rows
 * (drawCustomItems) and load them lazily through ensureItemLoaded.
 */
public class PickerView extends View {
    /** Told when scrolling starts (1) and when the wheel comes to rest (0). */
    public interface OnScrollListener {
        void onScrollChanged(int scrollState);
    }

    private static final int ROWS = 3;

    protected int defaultColor = Color.BLACK;
    protected int textColor = defaultColor;
    protected int textSize;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean laidOut;
    protected boolean drawCustomItems;
    protected final Scroller scroller;
    /** The scroller's position already applied, so each step applies only the difference. */
    protected int scrollOffset;
    protected int itemHeight;
    protected int itemSpacing;
    protected int contentHeight;
    protected int centerOffset;
    protected int startOffset;
    protected int offsetY;
    protected final int[] itemIds = new int[ROWS];
    protected int minIndex;
    protected int maxIndex;

    private int value;
    private int scrollState;
    private boolean dragging;
    private float lastTouchY;
    private List<PickerOption> displayedValues;
    private OnScrollListener onScrollListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        textSize = (int) (14 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setDisplayedValues(List<PickerOption> values) {
        displayedValues = values;
        setMinValue(0);
        setMaxValue(values == null ? 0 : values.size() - 1);
        measureTexts();
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(int size) {
        textSize = size;
        textPaint.setTextSize(size);
        measureTexts();
        invalidate();
    }

    public void setMinValue(int min) {
        minIndex = min;
        setValue(value);
    }

    public void setMaxValue(int max) {
        maxIndex = max;
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int newValue) {
        value = wrap(newValue);
        refreshItems();
        invalidate();
    }

    /** 0 at rest, 1 while scrolling. */
    public int getScrollState() {
        return scrollState;
    }

    protected void updateState(int state) {
        if (scrollState == state) {
            return;
        }
        scrollState = state;
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(state);
        }
    }

    private int wrap(int v) {
        int count = maxIndex - minIndex + 1;
        if (count <= 0) {
            return minIndex;
        }
        return ((v - minIndex) % count + count) % count + minIndex;
    }

    /** The ids of the three rows, top to bottom, around the picked value. */
    protected void refreshItems() {
        for (int i = 0; i < itemIds.length; i++) {
            itemIds[i] = wrap(value - itemIds.length / 2 + i);
            ensureItemLoaded(itemIds[i]);
        }
    }

    public void ensureItemLoaded(int id) {
    }

    public String formatItem(int id) {
        if (displayedValues != null && id - minIndex >= 0 && id - minIndex < displayedValues.size()) {
            return String.valueOf(displayedValues.get(id - minIndex));
        }
        return String.valueOf(id);
    }

    public void measureTexts() {
    }

    public int getScaledX(float scale) {
        return getWidth() / 2;
    }

    /** Sizes the rows from the view height; subclasses with their own art size them their way. */
    public void updateLayout() {
        itemHeight = getHeight() / ROWS;
        itemSpacing = itemHeight;
        refreshItems();
        contentHeight = itemSpacing * itemIds.length;
        centerOffset = (getHeight() - itemHeight) / 2;
        startOffset = centerOffset - itemSpacing * (itemIds.length / 2);
        offsetY = startOffset;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || !laidOut) {
            updateLayout();
            laidOut = true;
            drawCustomItems = true;
            measureTexts();
        }
    }

    /** Moves the rows down by dy pixels (up when negative), stepping the value a row at a time. */
    protected void scrollRows(int dy) {
        if (itemSpacing <= 0) {
            return;
        }
        offsetY += dy;
        while (offsetY - startOffset > itemSpacing / 2) {
            offsetY -= itemSpacing;
            value = wrap(value - 1);
            refreshItems();
        }
        while (startOffset - offsetY > itemSpacing / 2) {
            offsetY += itemSpacing;
            value = wrap(value + 1);
            refreshItems();
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollRows(y - scrollOffset);
            scrollOffset = y;
            invalidate();
        } else if (scrollState != 0 && !dragging) {
            offsetY = startOffset;
            updateState(0);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                dragging = true;
                lastTouchY = event.getY();
                updateState(1);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollRows((int) (event.getY() - lastTouchY));
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Settles on the nearest row.
                scrollOffset = 0;
                scroller.startScroll(0, 0, 0, startOffset - offsetY, 200);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int y = offsetY;
        for (int id : itemIds) {
            canvas.drawText(formatItem(id), getScaledX(1f), y + itemHeight / 2f + textSize / 3f, textPaint);
            y += itemSpacing;
        }
    }
}
