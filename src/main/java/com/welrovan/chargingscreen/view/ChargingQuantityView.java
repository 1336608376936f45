/*
 * Shows a percentage as text, with the trailing '%' at a fixed smaller size, and recolours the
 * glyphs in two bands split at a height that follows the value. setTextValue stores the value as
 * an integer percent and as a progress fraction, then rebuilds the text. onDraw reads both fields
 * to place the split. If an animator is running, the update waits for its end.
 */
package com.welrovan.chargingscreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import com.lantavel.colorcam.widget.TypefacedTextView;

public class ChargingQuantityView extends TypefacedTextView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private int topColor = Color.WHITE;
    private int bottomColor = Color.WHITE;

    private float progress;
    private int percent;
    private ValueAnimator animator;

    public ChargingQuantityView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Progress divides by 99, so 99 gives exactly 1.0 and 50 gives about 0.505.
     */
    public void setTextValue(final int value) {
        if(animator != null && animator.isRunning()) {
            // defer the update until the running animation ends
            this.animator.removeAllListeners();
            this.animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    progress = value/99f;
                    percent = value;
                    updateText();
                    // The listener removes itself so the deferred value is not applied again when
                    // the animator next ends.
                    animator.removeAllListeners();
                }
            });
        } else {
            progress = value/99f;
            percent = value;
            updateText();
        }
    }

    // Update text with "%"
    private void updateText() {
        String percentString = String.valueOf(percent);
        SpannableString spannableString = new SpannableString(percentString + "%");
        // With dip=true the '%' is set to 48dp; the span covers just the one character after the
        // digits, e.g. indices 2 to 3 for "75%".
        spannableString.setSpan(new AbsoluteSizeSpan(48, true), percentString.length(), percentString.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }

        // Ascent is negative, so this moves up from the baseline by roughly the glyph height. The
        // split line runs from baseLine at progress 0 up to this offset at progress 1.
        float baseLineOffset = getBaseline() + getPaint().getFontMetrics().ascent + getPaint().getFontMetrics().descent;
        float baseLine = getBaseline();
        // Here the split spans the whole view. At 0 the split sits at the bottom, so all text
        // takes topColor. At 100, progress is 100/99, which puts the split just above the top, so
        // all text takes bottomColor.
        if(percent <= 0 || percent >= 100) {
            baseLineOffset = 0;
            baseLine = getHeight();
        }

        // An offscreen layer is needed so SRC_IN recolours only the pixels the text just drew
        // into, without touching anything behind the view.
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        paint.setXfermode(xfermode);
        paint.setColor(topColor);
        canvas.drawRect(0, 0, getWidth(), baseLineOffset + (baseLine - baseLineOffset) * (1 - progress), paint);
        paint.setColor(bottomColor);
        canvas.drawRect(0, baseLineOffset + (baseLine - baseLineOffset) * (1 - progress), getWidth(), getHeight(), paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layerId);
    }
}
