package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Zero-width, full-height window whose layout shows how far the window's top sits below the
 * screen's top.
 */
public final class StatusBarOffsetView extends View {
    private AssistiveKeyManager             callback;
    private Context         context;
    public  View.OnLayoutChangeListener layoutChangeListener;
    private WindowManager.LayoutParams windowParams;
    public  boolean                    attached;

    public StatusBarOffsetView( Context context,  AssistiveKeyManager callback) {
        super(context);
        this.layoutChangeListener = new View.OnLayoutChangeListener() {
            // Runs after each layout. A zero offset starts a drag; any other offset hides the ball
            // view.
            public final void onLayoutChange( View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            	AssistiveKeyManager assistiveKeyManager = StatusBarOffsetView.this.callback;
                if (StatusBarOffsetView.this.getStatusBarHeight() == 0) {
                    assistiveKeyManager.startDrag();
                } else {
                 
                	assistiveKeyManager.showBallView(false);
                }
            }
        };
        this.context = context;
        this.callback = callback;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Width 0 keeps the window invisible while its height still spans the screen.
        params.width = 0;
        params.height = -1;
        params.flags = 131096;
        params.format = -2;
        params.gravity = 51;
        // An Activity context gets an application window. Other contexts get TYPE_PHONE before API
        // 26 and TYPE_APPLICATION_OVERLAY from then on.
        if(context != null && context instanceof Activity){
        	params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        	params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
        	params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        this.windowParams = params;
    }

   public final void attachToWindow( WindowManager windowManager) {
        // The flag turns repeat calls into no-ops, so the listener and the window are added once.
        // Nothing here clears it.
        if (!attached) {
            addOnLayoutChangeListener(layoutChangeListener);
            WindowManagerUtil.addViewSafely(windowManager, this, windowParams);
            attached = true;
        }
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

     /**
      * Screen Y minus window Y of the same view. For example, a view at screen y 72 and window y 0
      * gives 72.
      */
     public final int getStatusBarHeight() {
        int[] statusBarLoc = new int[2];
        int[] statusBarLocScreen = new int[2];
        getLocationInWindow(statusBarLoc);
        getLocationOnScreen(statusBarLocScreen);
        return statusBarLocScreen[1] - statusBarLoc[1];
    }

   
}
