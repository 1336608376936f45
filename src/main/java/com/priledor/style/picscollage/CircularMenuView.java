package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;

/**
 * Lays its children out on a half circle. Angles run clockwise from 12 o'clock: 0° up, 90° right,
 * 180° down. Attached left, the items fill 0°–180°; otherwise they fill 180°–360°.
 */
public final class CircularMenuView extends ViewGroup {
    private int         itemSize;
    private double      startOffsetAngle;
    private double      rotateAngle;
    private double      startAngle;
    private TextPaint textPaint;
    private float       labelOffset;
    private int         radius;
    private int         centerX;
    private int         centerY;
    private Paint       dotPaint;
    private RectF           dotRect;
    private int         dotRadius;
    private float       dotRatio;
    private List<MenuItem2> menuItems;
    private boolean   attachedLeft;

     public CircularMenuView( Context context) {
        this(context, (byte) 0);
    }

     private CircularMenuView( Context context, byte b) {
        super(context, null);
        this.dotRect = new RectF();
        this.dotRatio = 0.2f;
        this.attachedLeft = false;
        this.startOffsetAngle = 0.0d;
        this.startAngle = 180.0d;
        this.rotateAngle = 0.0d;
        setPadding(0, 0, 0, 0);
        this.textPaint = new TextPaint();
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextSize(10.0f * context.getResources().getDisplayMetrics().density);
        this.dotPaint = new Paint();
        this.dotPaint.setColor(Color.RED);
        this.dotPaint.setAntiAlias(true);
        this.dotPaint.setStyle(Paint.Style.FILL);
    }

     /**
      * The start angle picks which half of the circle the items fill.
      */
     public final void setAttachWindowLeft(boolean attachWindowLeft) {
        this.attachedLeft = attachWindowLeft;
        if (attachedLeft) {
            this.startAngle = 0.0d;
            return;
        }
        this.startAngle = 180.0d;
    }

     protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth;
        int minHeight;
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // The given size is used only when both modes match; otherwise each side with a zero
        // suggested minimum falls back to the smaller screen side.
        if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
            minWidth = widthSpecSize;
            minHeight = heightSpecSize;
        } else {
            minWidth = getSuggestedMinimumWidth();
            if (minWidth == 0) {
                minWidth = getDefaultWidth();
            }
            minHeight = getSuggestedMinimumHeight();
            if (minHeight == 0) {
                minHeight = getDefaultWidth();
            }
        }
        setMeasuredDimension(minWidth, minHeight);
        // All sizes derive from the height. For a 400 px height: radius 200, sideLength 86.3,
        // itemSize 56, labelOffset 28, dotRadius 11.
        this.radius = getMeasuredHeight() / 2;
        float sideLength = radius * 0.431521f;
        this.itemSize = (int) (((float) radius - sideLength) / 2.0f);
        this.labelOffset = (float) (this.itemSize / 2);
        this.dotRadius = (int) (((float) this.itemSize) * this.dotRatio);
        if (this.attachedLeft) {
            this.centerX = getMeasuredWidth() - this.radius;
            this.centerY = this.radius;
        } else {
            this.centerX = this.radius;
            this.centerY = this.radius;
        }
        // Each child measured here gets an exact itemSize square.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int itemSizeSpec = MeasureSpec.makeMeasureSpec(this.itemSize, MeasureSpec.EXACTLY);
                child.measure(itemSizeSpec, itemSizeSpec);
            }
        }
    }

    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // integer division: the step is a whole number of degrees
        float step = 360 / (getChildCount() * 2);
        // With n children the step is 360/(2n), so the items span half a circle. With 4 children
        // the step is 45 and, from 180, the angles are 202.5, 247.5, 292.5 and 337.5. With 7 the
        // step is 25, so only 175° is used. With no children the division throws
        // ArithmeticException. Offset and rotation shift every item together.
        double angle = ((this.startAngle + ((double) (step / 2.0f))) + this.startOffsetAngle) + this.rotateAngle;
        int index;
        double wrappedAngle;
        View view;
        if (this.attachedLeft) {
            for (int i = 0; i < getChildCount(); i++) {
                view = getChildAt(i);
                wrappedAngle = angle % 360.0d;
                layoutItem(wrappedAngle, view);
                angle = wrappedAngle + ((double) step);
            }
            return;
        }
        // Children go in reverse here, so in both halves the first child ends up nearest the top.
        for (index = getChildCount() - 1; index >= 0; index--) {
            view = getChildAt(index);
            wrappedAngle = angle % 360.0d;
            layoutItem(wrappedAngle, view);
            angle = wrappedAngle + ((double) step);
        }
    }

    private void layoutItem(double angle, View child) {
        // Items sit inside the radius by half an item plus the label offset. For radius 200 and
        // itemSize 56 that gives 200 - 28 - 28 = 144.
        float r = (((float) this.radius) - (this.itemSize / 2)) - this.labelOffset;
        double x = (double) r;
        double sin = Math.sin(Math.toRadians(angle));
        // Sine gives the horizontal offset and cosine the vertical one, with Y flipped because
        // screen Y grows downward. Subtracting half an item turns the point into the child's
        // top-left corner.
        int childCenterX = (int) ((this.centerX + ((int) Math.round(sin * x))) - (((float) this.itemSize) / 2.0f));
        double y = (double) r;
        double cos = Math.cos(Math.toRadians(angle));
        int childCenterY = (int) ((this.centerY - ((int) Math.round(y * cos))) - (((float) this.itemSize) / 2.0f));
        child.layout(childCenterX, childCenterY, this.itemSize + childCenterX, this.itemSize + childCenterY);
    }

     public final void setRotateAngle(double rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

     public final void setStartOffsetAngle(double wedgeAngle) {
        this.startOffsetAngle = wedgeAngle;
    }

     /**
      * Replaces all children with the items' views in list order. The list is kept and read on
      * every draw, so it must be set before the first draw.
      */
     public final void setMenuModelList(List<MenuItem2> menuItems) {
        this.menuItems = menuItems;
        removeAllViews();
        for (int i = 0; i < this.menuItems.size(); i++) {
            addView(this.menuItems.get(i).view);
        }
    }

     protected final void dispatchDraw( Canvas canvas) {
        super.dispatchDraw(canvas);
        for ( MenuItem2 menuItem : this.menuItems) {
            if (menuItem.highlighted || !TextUtils.isEmpty(menuItem.label)) {
                 View child = menuItem.view;
                if (menuItem.highlighted) {
                    // The dot is drawn in the child's top-right corner, dotRadius wide and tall.
                    this.dotRect.set((float) (child.getRight() - this.dotRadius), (float) child.getTop(), (float) child.getRight(), (float) (child.getTop() + this.dotRadius));
                    canvas.drawOval(this.dotRect, this.dotPaint);
                }
                if (!TextUtils.isEmpty(menuItem.label)) {
                     // Labels wider than the child are cut with an ellipsis. The baseline sits 2dp
                     // plus one text line height below the child.
                     CharSequence title = TextUtils.ellipsize(menuItem.label, this.textPaint, (float) child.getWidth(), TextUtils.TruncateAt.END);
                     Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
                    canvas.drawText(title.toString(), (float) (child.getLeft() + (child.getWidth() / 2)), (float) ((int) (child.getBottom() + (2.0f * getContext().getResources().getDisplayMetrics().density) + (fontMetrics.descent - fontMetrics.ascent))), this.textPaint);
                }
            }
        }
    }

    protected final void onDraw( Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Smaller side of the default display, so the fallback fits either orientation.
     */
    private int getDefaultWidth() {
         WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
         DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
}
