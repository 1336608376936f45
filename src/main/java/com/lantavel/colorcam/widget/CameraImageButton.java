/*
 * Draws an image button that switches between an "on" and an "off" image resource and can paint a
 * small filled dot near its top-right corner. showingOnImage records which image is current, and
 * the show methods use it to skip repeat calls. Image ids and dot geometry come from styled
 * attributes, or from fixed density-scaled defaults in the context-only constructor.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.StyleResources;

public class CameraImageButton extends AppCompatImageButton  {
    // new-mark dot
    private int markRadius;
    private int markMarginRight;
    private int markMarginTop;
    private Paint markPaint;

    /**
     * Writing this public field directly skips the repaint that setShowNewMark requests.
     */
    public boolean showNewMark = false;


    /**
     * -1 means no image, and the show methods then change only the flag.
     */
    private int onImageRes;
    private int offImageRes;
    private boolean showingOnImage = false;

    /**
     * Dot margins 2 dp and radius 3 dp in pixels, truncated; the image ids keep their field
     * default 0 rather than -1, and no image is applied here.
     */
    public CameraImageButton(Context context) {
        super(context);
        final float density = getResources().getDisplayMetrics().density;
        markMarginRight = (int) (2f * density);
        markMarginTop = (int) (2f * density);
        markRadius = (int) (3f * density);
        markPaint = new Paint();
        markPaint.setAntiAlias(true);
        markPaint.setColor(getResources().getColor(R.color.lf));
        markPaint.setStyle(Paint.Style.FILL);
    }

    public CameraImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute indices: 0 on image, 4 off image, 1 dot radius, 2 right margin, 3 top margin. With
     * density 3, the defaults are 6 px margins and a 9 px radius.
     */
    public CameraImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray arr = context.obtainStyledAttributes(attrs, StyleResources.Styleables.CameraImageButton,
                defStyle, 0);
        Resources res = getContext().getResources();
        final float density = res.getDisplayMetrics().density;

        onImageRes = arr.getResourceId(0, -1);
        offImageRes = arr.getResourceId(4, -1);

        markMarginRight = arr.getDimensionPixelSize(2, (int) (2f * density));
        markMarginTop = arr.getDimensionPixelSize(3, (int) (2f * density));
        markRadius = arr.getDimensionPixelSize(1, (int) (3f * density));
        arr.recycle();

        markPaint = new Paint();
        markPaint.setAntiAlias(true);
        markPaint.setColor(getResources().getColor(R.color.lf));
        markPaint.setStyle(Paint.Style.FILL);
        // showingOnImage starts false, so this call is not skipped and applies onImageRes. Only
        // the styled constructors set up the image ids.
        showOnImage();
    }

    /**
     * Does nothing when both ids are unchanged; otherwise it re-applies the image of the current
     * state with the new ids.
     */
    public final void setImageResIds(int onRes, int offRes) {
        if (onImageRes == onRes && offImageRes == offRes) {
            return;
        }
        onImageRes = onRes;
        offImageRes = offRes;
        toggleImage();
    }
    /**
     * Flips the flag first only so that the matching show method's guard lets it through: on stays
     * on and off stays off, each with its new image.
     */
    private void toggleImage() {
        if (showingOnImage) {
            showingOnImage = false;
            showOnImage();
        } else {
            showingOnImage = true;
            showOffImage();
        }
    }

    public final void showOnImage() {
        if (showingOnImage) {
            return;
        }
        showingOnImage = true;
        if (onImageRes != -1) {
            this.setImageResource(onImageRes);
        }
    }

    public final void showOffImage() {
        if (!showingOnImage) {
            return;
        }
        showingOnImage = false;
        if (offImageRes != -1) {
            this.setImageResource(offImageRes);
        }
    }

    /**
     * Shows or hides the new-mark dot.
     *
     * @param newmark The new mark state.
     */
    public void setShowNewMark(boolean newmark) {
        if (showNewMark != newmark) {
            showNewMark = newmark;
            invalidate();
        }
    }

    /**
     * Draws the dot after the image so it sits on top, inset so its edge meets both margins: width
     * 120, margin 6 and radius 9 give a centre at (105, 15). Nothing is drawn before the view has
     * a size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (showNewMark && width > 0 && height > 0) {
            canvas.drawCircle(
                    width - markMarginRight - markRadius,
                    markMarginTop + markRadius,
                    markRadius,
                    markPaint);
        }
    }
}
