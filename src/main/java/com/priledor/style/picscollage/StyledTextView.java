/*
 * Text view that inflates from XML through the three standard constructors. Every other behaviour
 * comes from AppCompatTextView.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class StyledTextView extends AppCompatTextView {
    public StyledTextView(Context context) {
        super(context);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Forwards unchanged, so text and buffer type behave as in AppCompatTextView.
     */
    @Override public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    private static final CharSequence emptyText = null;
}
