/*
 * Adds system UI visibility flags once the view has been inflated. It starts from the view's
 * current flags and only ORs bits in, so flags set earlier are kept and none are cleared. Bits for
 * newer API levels are added only when the device reports that level or above.
 */
package com.welrovan;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LockScreenRootView extends FrameLayout {

    public LockScreenRootView(Context context) {
        this(context, null);
    }

    public LockScreenRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockScreenRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int systemUiFlags = getSystemUiVisibility();
        // Sticky immersive mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            systemUiFlags |= 0x00001000;
        }

        // Lay out behind the status and navigation bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            systemUiFlags |= 0x00000600;
        }

        // Hide the status bar
        systemUiFlags |= 0x00000004;
        setSystemUiVisibility(systemUiFlags);
    }
}
