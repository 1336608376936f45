package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.widget.RelativeLayout;

/**
 * The spot heal magnifier: a rounded square in a top corner showing the image under the finger.
 * The editor fills magnifierBitmap through canvas (the view area sourceRect, taken from the
 * bitmap area bitmapSrcRect, drawn into destRect) and moves it to the other corner (showOnRight)
 * when the finger comes near displayRect.
 */
public final class SpotCursorView extends AppCompatImageView {

    public interface CustomDrawCallback {
        void customize(Canvas canvas, RectF destRect, float drawOffsetX, float drawOffsetY);
    }

    public final float magnifierSize;
    public final float borderWidth;
    public final float margin;
    public final float cornerRadius;
    public final RectF sourceRect = new RectF();
    public final RectF destRect = new RectF();
    public final RectF displayRect = new RectF();
    public final RectF imageBounds = new RectF();
    public final Rect bitmapSrcRect = new Rect();
    public final Bitmap magnifierBitmap;
    public final Canvas canvas;
    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RelativeLayout.LayoutParams leftLayoutParams;
    public final RelativeLayout.LayoutParams rightLayoutParams;
    public boolean showOnRight;
    public CustomDrawCallback customDrawCallback;

    public SpotCursorView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        magnifierSize = 100 * density;
        borderWidth = 3 * density;
        margin = 10 * density;
        cornerRadius = 8 * density;
        int side = (int) (magnifierSize + 2 * borderWidth);
        magnifierBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(magnifierBitmap);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(0xffffffff);
        leftLayoutParams = new RelativeLayout.LayoutParams(side, side);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        leftLayoutParams.setMargins((int) margin, (int) margin, 0, 0);
        rightLayoutParams = new RelativeLayout.LayoutParams(side, side);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rightLayoutParams.setMargins(0, (int) margin, (int) margin, 0);
        setLayoutParams(leftLayoutParams);
    }

    public void setCustomDrawCallback(CustomDrawCallback callback) {
        customDrawCallback = callback;
    }
}
