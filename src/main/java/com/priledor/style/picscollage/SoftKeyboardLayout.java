/*
 * LinearLayout that reports the soft keyboard appearing or disappearing by watching its own
 * height. A shrink of more than 100 px counts as shown, and a growth of more than 100 px counts as
 * hidden. The first sizing, when the old size is 0, is ignored.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public final class SoftKeyboardLayout extends LinearLayout {

    private SoftKeyBoardListener listener;

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // The first layout has an old size of 0, and a real keyboard change would be
        // indistinguishable from it.
        if (0 == oldHeight || 0 == oldWidth) {
            return;
        }

        if (listener != null) {
            if (oldWidth != 0) {
                final int hDiff = height - oldHeight;
                // Going from 1800 to 1100 px gives −700, which counts as the keyboard showing. A
                // change of 100 px or less in either direction fires nothing.
                if (hDiff < -100) {
                    listener.onKeyboardShown();
                }
            }

            if (oldWidth != 0) {
                final int hDiff = height - oldHeight;
                if (hDiff > 100) {
                    listener.onKeyboardHidden();
                }
            }

        }
    }

    public final void setSoftKeyBoardListener(SoftKeyBoardListener listener) {
        this.listener = listener;
    }

    public SoftKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SoftKeyBoardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
