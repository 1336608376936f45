package com.tormerio.feature.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The transparent surface behind the lock screen's falling decorations. */
public class FallingSurfaceView extends SurfaceView {

    public FallingSurfaceView(Context context) {
        super(context);
    }

    public FallingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
