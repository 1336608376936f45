/*
 * A ScrollView that passes each scroll-position change to one optional listener, with the new and
 * previous horizontal and vertical offsets.
 */
package com.tormerio.feature.photomanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class DetectScrollView extends ScrollView {
    /**
     * Null until set; setting a new listener replaces the old one.
     */
    private OnScrollChangedListener mOnScrollChanged;

    public DetectScrollView(Context context) {
        super(context);
    }

    public DetectScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChanged) {
        mOnScrollChanged = onScrollChanged;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base behaviour runs first, then the listener, if any, gets the same four values.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChanged != null) {
            mOnScrollChanged.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
