/*
 * Brush view whose strokes get a soft, blurred edge and are kept in the parent's undo stack.
 * createMaskFilter turns each stroke width into a blur mask filter. createStroke wraps each
 * finished stroke in a command whose undo() bakes that stroke into the parent's mask bitmaps.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.PorterDuff;

public final class BlurBrushImageView extends BrushImageView {
    @Override
    protected final UndoableAction createStroke(BrushImageView.StrokeData stroke) {
        return new StrokeCommand(stroke);
    }

    @Override
    protected final MaskFilter createMaskFilter(float size) {
        if (size <= 0.0F) {
            size = 1.0F;
        }

        // The blur radius is 30% of the stroke width, so width 20 gives radius 6. A width of zero
        // or less is first raised to 1, giving 0.3.
        return new BlurMaskFilter(size * 0.3F, BlurMaskFilter.Blur.NORMAL);
    }

    public BlurBrushImageView(Context context) {
        super(context, null);
    }

    final class StrokeCommand implements UndoableAction {
        private BrushImageView.StrokeData stroke;

        StrokeCommand(BrushImageView.StrokeData stroke) {
            this.stroke = stroke;
        }

        @Override
        public final void execute() {
        }

        @Override
        public final void undo() {
            // Rebuilds paintBitmap from the committed mask and draws this stroke on it. It then
            // copies the result back into effectBitmap, so the stroke joins the mask that onDraw
            // starts from.
            BlurBrushImageView.this.paintCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            BlurBrushImageView.this.paintCanvas.drawBitmap(BlurBrushImageView.this.effectBitmap, 0.0F, 0.0F, null);
            BlurBrushImageView.this.paintCanvas.drawPath(this.stroke.path, this.stroke.paint);
            BlurBrushImageView.this.effectCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            BlurBrushImageView.this.effectCanvas.drawBitmap(BlurBrushImageView.this.paintBitmap, 0.0F, 0.0F, BlurBrushImageView.this.bitmapPaint);
            if (BlurBrushImageView.this.paintListener != null) {
                BlurBrushImageView.this.paintListener.onLayerRedraw();
            }

        }

        @Override
        public final boolean isImmediate() {
            return false;
        }
    }
}
