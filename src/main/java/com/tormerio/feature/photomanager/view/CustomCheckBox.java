/*
 * A checkbox that remembers its change listener, so setCheckedWithoutListener can change the state
 * without notifying it and then reattach the same listener.
 */
package com.tormerio.feature.photomanager.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public final class CustomCheckBox extends AppCompatCheckBox {

    /**
     * Mirrors the listener last passed to setOnCheckedChangeListener so it can be restored after a
     * silent change.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public CustomCheckBox(final Context context) {
        super(context);
    }

    public CustomCheckBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCheckBox(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public final void setCheckedWithoutListener(final boolean checked) {
        // Calls the super setter directly so the stored listener is not overwritten with null,
        // which means setChecked fires no callback.
        super.setOnCheckedChangeListener(null);
        super.setChecked(checked);
        super.setOnCheckedChangeListener(checkedChangeListener);
    }
}
