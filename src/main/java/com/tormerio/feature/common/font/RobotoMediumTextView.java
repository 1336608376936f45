/*
 * Text view that sets a medium-weight sans-serif typeface in every constructor, right after the
 * superclass has applied XML attributes and style.
 */
package com.tormerio.feature.common.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class RobotoMediumTextView extends AppCompatTextView {
    public RobotoMediumTextView(final Context context) {
        super(context);
        applyMediumTypeface();
    }

    public RobotoMediumTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyMediumTypeface();
    }

    public RobotoMediumTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyMediumTypeface();
    }

    private void applyMediumTypeface() {
        // API 21 and later can resolve the sans-serif-medium family by name, while older releases
        // fall back to plain Typeface.SANS_SERIF. Because this runs after super(), it replaces any
        // typeface given through attributes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            setTypeface(Typeface.SANS_SERIF);
        }
    }
}
