package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar of the feature screens: either coloured like the screen's header, or transparent
 * with the screen drawn under it (the screen then pads its header by getStatusBarHeight).
 */
public final class StatusBarHelper {

    private StatusBarHelper() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    /** Draws the screen under a transparent status bar. */
    public static void makeTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            setStatusBarColor(activity, Color.TRANSPARENT);
        }
    }

    /** Transparent status bar, with the screen's colour given as the one behind it. */
    public static void applyStatusBar(Activity activity, int color, int alpha) {
        makeTransparent(activity);
        activity.getWindow().getDecorView().setBackgroundColor(color);
    }

    public static void applyStatusBar(Activity activity) {
        makeTransparent(activity);
    }

    public static void applyStatusBarStyle(Activity activity) {
        makeTransparent(activity);
    }

    public static void applyTint(Activity activity) {
        makeTransparent(activity);
    }

    public static void applyTo(Activity activity) {
        makeTransparent(activity);
    }

    public static void applyTranslucent(Activity activity) {
        makeTransparent(activity);
    }

    public static void applyTranslucentStatus(Activity activity) {
        makeTransparent(activity);
    }

    public static void enableTranslucentStatusBar(Activity activity) {
        makeTransparent(activity);
    }

    public static void makeLayoutFullscreen(Activity activity) {
        makeTransparent(activity);
    }

    public static void makeTranslucent(Activity activity) {
        makeTransparent(activity);
    }

    public static void prepareStatusBar(Activity activity) {
        makeTransparent(activity);
    }

    public static void setTranslucent(Activity activity) {
        makeTransparent(activity);
    }

    public static void setTransparent(Activity activity) {
        makeTransparent(activity);
    }
}
