package com.lantavel.colorcam.widget.beauty.painting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.priledor.style.picscollage.BrushImageView;
import com.priledor.style.picscollage.UndoableAction;

/**
 * Paints the part of a photo to cut out: strokes mark the area, shown in the mask colour, and
 * getCropResult gives that area of the full-size photo on a transparent background.
 */
public class FingerPaintView extends BrushImageView {

    /** The cut-out: the photo's pixels inside the painted area, and where it lies in the photo. */
    public static final class CropResult {
        public final Bitmap bitmap;
        public final RectF bounds;

        CropResult(Bitmap bitmap, RectF bounds) {
            this.bitmap = bitmap;
            this.bounds = bounds;
        }
    }

    private Bitmap original;

    public FingerPaintView(Context context) {
        this(context, null);
    }

    public FingerPaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts painting on bitmap; the painted area shows in colorRes, blended by effectType. */
    public void setSourceBitmap(Bitmap bitmap, int colorRes, int effectType) {
        original = bitmap;
        loadSourceBitmap(bitmap, ContextCompat.getColor(getContext(), colorRes), effectType);
    }

    @Override
    protected UndoableAction createStroke(final StrokeData stroke) {
        return new UndoableAction() {
            @Override
            public void execute() {
            }

            @Override
            public void undo() {
                // Replays the stroke onto the committed mask, as the history redraws in order.
                paintCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                paintCanvas.drawBitmap(effectBitmap, 0f, 0f, null);
                paintCanvas.drawPath(stroke.path, stroke.paint);
                effectCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                effectCanvas.drawBitmap(paintBitmap, 0f, 0f, bitmapPaint);
            }

            @Override
            public boolean isImmediate() {
                return false;
            }
        };
    }

    @Override
    protected MaskFilter createMaskFilter(float size) {
        return new BlurMaskFilter(Math.max(1f, size * 0.1f), BlurMaskFilter.Blur.NORMAL);
    }

    /**
     * The painted area cut out of the full-size photo, or null before anything is painted. Painted
     * mask pixels are the ones the strokes cleared.
     */
    public CropResult getCropResult() {
        if (paintBitmap == null || original == null) {
            return null;
        }
        return cut(original, paintBitmap);
    }

    /** Cuts the pixels of photo where mask (a smaller or equal copy) is mostly transparent. */
    static CropResult cut(Bitmap photo, Bitmap mask) {
        int mw = mask.getWidth();
        int mh = mask.getHeight();
        int[] maskPixels = new int[mw * mh];
        mask.getPixels(maskPixels, 0, mw, 0, 0, mw, mh);
        int left = mw;
        int top = mh;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < mh; y++) {
            for (int x = 0; x < mw; x++) {
                if ((maskPixels[y * mw + x] >>> 24) < 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return null;
        }
        float scaleX = (float) photo.getWidth() / mw;
        float scaleY = (float) photo.getHeight() / mh;
        int pl = (int) Math.floor(left * scaleX);
        int pt = (int) Math.floor(top * scaleY);
        int pr = Math.min(photo.getWidth(), (int) Math.ceil((right + 1) * scaleX));
        int pb = Math.min(photo.getHeight(), (int) Math.ceil((bottom + 1) * scaleY));
        int w = pr - pl;
        int h = pb - pt;
        int[] pixels = new int[w * h];
        photo.getPixels(pixels, 0, w, pl, pt, w, h);
        for (int y = 0; y < h; y++) {
            int my = Math.min(mh - 1, (int) ((pt + y) / scaleY));
            for (int x = 0; x < w; x++) {
                int mx = Math.min(mw - 1, (int) ((pl + x) / scaleX));
                if ((maskPixels[my * mw + mx] >>> 24) >= 128) {
                    pixels[y * w + x] = 0;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return new CropResult(result, new RectF(pl, pt, pr, pb));
    }
}
