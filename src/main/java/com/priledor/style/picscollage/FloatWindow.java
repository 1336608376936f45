package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

/**
 * Owns a 1x1 pixel overlay window whose SurfaceView gives the camera preview a surface with no
 * visible UI.
 */
public class FloatWindow {
    private static final String TAG = "com.priledor.style.picscollage.cxi";

    private final int floatWidth = 1;
    private final int floatHeight = 1;
 
    private WindowManager windowManager;
    private RelativeLayout layout = null;
    private SurfaceView surfaceView = null;

    public FloatWindow() {}

    private synchronized WindowManager getWindowManager() {
        if (windowManager == null) {
            // Application context, so the window manager is not tied to any activity.
            windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        }

        return windowManager;
    }
 
    public final void createFloatWindow() {
		Logger.debug(TAG, "createFloatWindow");

        WindowManager windowManager = getWindowManager();

        layout = new RelativeLayout(AppContext.getContext());
        surfaceView = new SurfaceView( AppContext.getContext() );
        layout.addView(surfaceView, new RelativeLayout.LayoutParams(floatWidth, floatHeight));
        LayoutParams wmParams = new LayoutParams();

		// TYPE_PHONE overlays need the system alert window permission. If addView throws, the
		// error is dropped and surfaceView stays detached.
		wmParams.type = LayoutParams.TYPE_PHONE;
		wmParams.format = PixelFormat.RGBA_8888;
		// Never focusable and not touch modal, so input keeps going to the apps beneath.
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				|LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM;

        wmParams.width = floatWidth;
        wmParams.height = floatHeight;

        wmParams.x = 0;
        wmParams.y = 0;
        layout.setLayoutParams(wmParams);

        try {
        	windowManager.addView(layout, wmParams);
        } catch (Exception e) {
        }
    }

	public final SurfaceView getSurfaceView() {
        // Created once, lazily; later calls return the same SurfaceView.
        if(layout == null) {
            createFloatWindow();
        }

        return surfaceView;
    }
}
