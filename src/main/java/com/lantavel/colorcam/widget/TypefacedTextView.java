/*
 * Text view that applies a font loaded through FontManager from a string resource named in its
 * attributes. It can also resize its compound drawables to a fixed size, and it forces an exact
 * height whenever it has a top compound drawable.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.priledor.style.picscollage.FontManager;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.StyleResources;

public class TypefacedTextView extends AppCompatTextView {
    private Drawable bottomDrawable;

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor skips all of this, which leaves bottomDrawable null so onMeasure
        // measures normally.
        if (isInEditMode()) {
            return;
        }

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleResources.Styleables.TypefacedTextView);
        final int fontSrcRes = typedArray.getResourceId(3, R.string.api);
        final int fontType = typedArray.getInt(2, 0);
        final int drawableWidth = typedArray.getDimensionPixelSize(1, -1);
        final int drawableHeight = typedArray.getDimensionPixelSize(0, -1);

        typedArray.recycle();

        final Typeface font = FontManager.getTypeface(new FontManager.FontSource(context.getResources().getString(fontSrcRes)), fontType);

        if (font != null) {
            setTypeface(font);
        }

        // The default -1 means unset, so resizing needs both dimensions positive; each drawable
        // keeps its top-left corner and takes the new width and height.
        if (drawableWidth > 0 && drawableHeight > 0) {
            final Drawable[] drawables = getCompoundDrawables();
            for (Drawable drawable: drawables) {
                if (drawable != null) {
                    final Rect startBounds = new Rect(drawable.getBounds());
                    final Rect endBounds = new Rect(startBounds);
                    endBounds.set(startBounds.left, startBounds.top, startBounds.left + drawableWidth, startBounds.top + drawableHeight);
                    drawable.setBounds(endBounds);
                }
            }
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        // Index 1 of the left, top, right, bottom array, so this holds the top drawable.
        bottomDrawable = getCompoundDrawables()[1];
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height constraint with an exact height of one line plus that
        // drawable and the padding. Example: 40 px text, multiplier 1.0, a 48 px drawable, 8 px
        // top and bottom padding and 4 px drawable padding give 108 px.
        int height = heightMeasureSpec;
        if (bottomDrawable != null) {
            final float lineHeight = getLineSpacingMultiplier() * getTextSize();
            height = View.MeasureSpec.makeMeasureSpec((int) (lineHeight + bottomDrawable.getBounds().height() + getPaddingTop() + getPaddingBottom() + getCompoundDrawablePadding()), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, height);
    }
}
