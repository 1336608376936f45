/*
 * Shows a view as its own window through WindowManager rather than inside an activity, and leaves
 * layout, entry animation and exit animation to subclasses. The constructor fills layoutParams,
 * calls onConfigureLayout, then inflates getRootViewLayoutId into this view. showView adds the
 * window hidden and waits for the first global layout. It then reveals the window 100 ms later and
 * starts the subclass animation. dismiss stops the animation, removes the window and clears every
 * pending callback on handler.
 */
package com.priledor.style.picscollage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

public abstract class BaseToastView extends LinearLayout {
    /**
     * Bound to the looper of the thread that builds the view; the reveal and auto-dismiss
     * runnables run there and are cleared together in dismiss.
     */
    protected Handler handler = new Handler();
    protected ObjectAnimator animator;
    protected WindowManager.LayoutParams layoutParams;
    protected View rootView;
    protected WindowManager windowManager;

    public abstract void onConfigureLayout();

    protected abstract void startAnimation();

    protected abstract void stopAnimation();

    public abstract int getRootViewLayoutId();

    public BaseToastView(Context context) {
        super(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.format = PixelFormat.RGBA_8888;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.layoutParams.windowAnimations = android.R.style.Animation_Toast;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Runs from the base constructor, before any subclass field initializer or constructor
        // body, so an override may only touch state set here, such as layoutParams.
        onConfigureLayout();
        // Inflating with this as root and attaching returns this view itself, so rootView and this
        // are the same object.
        this.rootView = LayoutInflater.from(context).inflate(getRootViewLayoutId(), this);
    }

    public boolean show() {
        return showView(true);
    }

    public final boolean showView(boolean autoDismiss) {
        // Kept hidden until after the first layout pass, so the window is not seen before
        // startAnimation can use measured sizes.
        this.rootView.setVisibility(View.INVISIBLE);
        try {
            // A failed addView is logged and showView returns false without registering the
            // layout listener.
            this.windowManager.addView(this, this.layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                BaseToastView.this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        BaseToastView.this.rootView.setVisibility(View.VISIBLE);
                        BaseToastView.this.startAnimation();
                    }
                }, 100);
                // The listener removes itself, so the reveal runs once per show and not on every
                // later layout.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    BaseToastView.this.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    BaseToastView.this.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        if (autoDismiss) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    BaseToastView.this.dismiss();
                }
            }, 5000);
        }
        return true;
    }

    public final void dismiss() {
        stopAnimation();
        try {
            // Throws if the view is not attached, for example after a failed show or a second
            // dismiss; the error is logged and cleanup goes on.
            this.windowManager.removeViewImmediate(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null token removes every pending runnable, so a reveal or auto-dismiss queued by
        // showView cannot fire after the window is gone.
        this.handler.removeCallbacksAndMessages(null);
    }
}
