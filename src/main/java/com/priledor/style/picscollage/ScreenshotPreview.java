/*
 * Builds the state for the screenshot overlay. The constructor inflates the layout, finds the
 * background, screenshot and flash views, and makes the root swallow every touch. It prepares
 * full-screen, translucent window params and reads the real display size and the dimension values
 * that the listener classes use for scaling and capture. It also preloads the shutter sound. The
 * animator set and save task fields start empty. They are filled by other classes, mainly
 * PreviewShutterRunnable, which starts animatorSet, and PreviewCaptureListener, which replaces
 * saveTask and clears bitmap when the animation ends.
 */
package com.priledor.style.picscollage;

import android.animation.AnimatorSet;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.MediaActionSound;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Holds the overlay window and views used for the screenshot animation.
 */
public final class ScreenshotPreview {
    public AnimatorSet animatorSet;
    /**
     * Holds the latest save started by PreviewCaptureListener, which cancels the earlier one
     * before replacing it.
     */
    AsyncTask<CaptureParams, Void, CaptureParams> saveTask;
    Context context;
    /**
     * Passed to the capture as the icon size, in pixels.
     */
    int largeIconHeight;
    ImageView backgroundView;
    ImageView flashView;
    public Bitmap bitmap;
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    NotificationManager notificationManager;
    public Display display;
    public DisplayMetrics metrics;
    public View rootView;
    public ImageView screenshotView;
    public Matrix transform;
    public float bgPadding;
    /**
     * The background padding relative to screen width, e.g. 20 px on a 1080 px wide screen gives
     * about 0.0185. The listeners add it to the screenshot's scale so the padding is covered at
     * the start of the animation.
     */
    float paddingScale;
    final int panelWidth;
    final int maxHeight;

    MediaActionSound shutterSound;

    public ScreenshotPreview(Context context, Bitmap bitmap) {
        Resources r = context.getResources();
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the screenshot layout
        this.transform = new Matrix();
        // Inflated with no parent, so the root's layout params come only from the window params
        // below.
        this.rootView = layoutInflater.inflate(AppResources.LayoutRes.global_screenshot, null);
        this.backgroundView = rootView.findViewById(AppResources.IdRes.global_screenshot_background);
        this.screenshotView = rootView.findViewById(AppResources.IdRes.global_screenshot);
        this.flashView = rootView.findViewById(AppResources.IdRes.global_screenshot_flash);
        this.rootView.setFocusable(true);
        // Consuming every touch keeps input from reaching what lies under the overlay while it is
        // shown.
        this.rootView.setOnTouchListener((view, event) -> consumeTouch(view, event));

        // Setup the window that we are going to use
        this.bitmap = bitmap;
        // Full-screen translucent overlay that lays out over the whole screen, is hardware
        // accelerated, and shows above the lock screen.
        this.layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                0, 0,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        this.layoutParams.setTitle("ScreenshotAnimation");
        // From Android O on, apps can no longer use the system alert window type, so the overlay
        // type replaces it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        this.display = this.windowManager.getDefaultDisplay();
        this.metrics = new DisplayMetrics();
        // Real metrics include areas taken by system bars, so widthPixels is the full physical
        // width.
        this.display.getRealMetrics(this.metrics);

        this.largeIconHeight = r.getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        this.bgPadding = (float) r.getDimensionPixelSize(AppResources.DimenRes.global_screenshot_bg_padding);
        this.paddingScale = this.bgPadding / this.metrics.widthPixels;

        // Fall back to the screen width when no panel width is available
        int width;
        // A missing panel width resource is treated as zero and handled just below.
        try {
            width = r.getDimensionPixelSize(AppResources.DimenRes.notification_panel_width);
        } catch (Resources.NotFoundException e) {
            width = 0;
        }

        // A width of zero or less falls back to the full screen width.
        this.panelWidth = (width <= 0) ? this.metrics.widthPixels : width;
        this.maxHeight = r.getDimensionPixelSize(AppResources.DimenRes.notification_max_height);
        // Loading at construction means the click is ready when PreviewShutterRunnable plays it.
        this.shutterSound = new MediaActionSound();
        this.shutterSound.load(MediaActionSound.SHUTTER_CLICK);
    }

    // Consumes every touch on the overlay
    private static boolean consumeTouch(View v, MotionEvent ev) {
        return true;
    }
}
