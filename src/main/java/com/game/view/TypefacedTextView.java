/*
 * Text view that picks its typeface and compound-drawable size from custom XML attributes and
 * fixes its height around the top drawable. The constructor prefers a font asset named by
 * typefaceFileName, then falls back to the typeface resource (default roboto_regular) with
 * font_style, and applies the result only if it is non-null. It then resizes the compound
 * drawables when both size attributes are positive and keeps the top one, which onMeasure uses to
 * force an exact height.
 */
package com.game.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.FontCache;
import com.priledor.style.picscollage.StyledTextView;

public class TypefacedTextView extends StyledTextView {

    private Drawable topDrawable;

    public TypefacedTextView(Context context) {
        this(context, null);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor all attribute and font handling is skipped, which leaves
        // topDrawable null so onMeasure keeps the given spec.
        if (isInEditMode()) {
            return;
        }

        @SuppressWarnings("ResourceType")
		final TypedArray textViewAttributes = context.obtainStyledAttributes(attrs, AppResources3.StyleableIds.TypefacedTextView);
        int typefaceValue = textViewAttributes.getResourceId(
        		AppResources3.StyleableIds.TypefacedTextView_typeface, AppResources3.StringRes.roboto_regular);
        final String fontName = textViewAttributes.getString(
        		AppResources3.StyleableIds.TypefacedTextView_typefaceFileName);
        final int fontStyle = textViewAttributes.getInt(
        		AppResources3.StyleableIds.TypefacedTextView_font_style, Typeface.NORMAL);

        final int drawableWidth = textViewAttributes.getDimensionPixelSize(AppResources3.StyleableIds.TypefacedTextView_drawable_width, -1);
        final int drawableHeight = textViewAttributes.getDimensionPixelSize(AppResources3.StyleableIds.TypefacedTextView_drawable_height, -1);

        textViewAttributes.recycle();

        Typeface typeface = null;
        if (!TextUtils.isEmpty(fontName)) {
            typeface = FontCache.getTypefaceFromAsset(fontName);
        }
        
        if (typeface == null) {
        	// Before Lollipop, a roboto_black request is served with roboto_medium.
        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
        			&& typefaceValue == AppResources3.StringRes.roboto_black) {
        		typefaceValue = AppResources3.StringRes.roboto_medium;
            }

            final FontCache.FontType fontType = FontCache.FontType.fromNameResId(typefaceValue);
            typeface = FontCache.getTypeface(fontType, fontStyle);
        }
        
        if (typeface != null) {
            setTypeface(typeface);
        }

        // The -1 defaults mean a missing attribute leaves the drawables as they are. Each present
        // drawable keeps its left and top but gets the new size, and setCompoundDrawables
        // reapplies them.
        if (drawableWidth > 0 && drawableHeight > 0) {
            final Drawable[] drawables = this.getCompoundDrawables();
            for (Drawable sub : drawables) {
                if (null != sub) {
                    Rect bounds = new Rect(sub.getBounds());
                    bounds.set(bounds.left, bounds.top, bounds.left + drawableWidth, bounds.top + drawableHeight);
                    sub.setBounds(bounds);
                }
            }
            this.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }

        topDrawable = getCompoundDrawables()[1];
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Exact height = top drawable height + textSize / lineSpacingMultiplier + paddings +
        // drawable padding. For example, 48 + 30 / 1.5 + 0 + 0 + 8 = 76 px.
        super.onMeasure(widthMeasureSpec,
                topDrawable != null ? View.MeasureSpec.makeMeasureSpec((int)(topDrawable.getBounds().bottom - topDrawable.getBounds().top + 1f / getLineSpacingMultiplier() * getTextSize() + getPaddingTop() + getPaddingBottom() + getCompoundDrawablePadding()), View.MeasureSpec.EXACTLY): heightMeasureSpec);
    }
}
