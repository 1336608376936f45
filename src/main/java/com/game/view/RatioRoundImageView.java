/*
 * Sizes itself from one measured side and a fixed aspect ratio read from the super_apps_base and
 * super_apps_ratio attributes, and falls back to normal measurement when the ratio is not
 * positive.
 */
package com.game.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.priledor.style.picscollage.AppResources3.StyleableIds;

public class RatioRoundImageView extends RoundImageView {

    private float ratio;
    private int base;

    public RatioRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.RatioRoundAttr);
        base = typedArray.getInt(StyleableIds.RatioRoundAttr_super_apps_base, 0);
        ratio = typedArray.getFloat(StyleableIds.RatioRoundAttr_super_apps_ratio, 0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int base = this.base;
        float ratio = this.ratio;

        boolean skipMeasure = false;
        // base 0 keeps the width and derives the height as ceil(width / ratio), e.g. 300 px at
        // ratio 1.5 gives 200; any other base keeps the height and derives the width as
        // ceil(height * ratio). The parent's measure modes are ignored.
        if (ratio > 0) {
            if (base == 0) {
                int h = (int) Math.ceil(width / ratio);
                setMeasuredDimension(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            } else {
                int w = (int) Math.ceil(height * ratio);
                setMeasuredDimension
                        (MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            skipMeasure = true;
        }
        if (!skipMeasure) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
