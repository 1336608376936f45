/*
 * Colors the status bar across Android releases. On Lollipop and later it sets the window's status
 * bar color; on KitKat it makes the bar translucent, places a view of the color and the bar's
 * height in the decor view, then pads the content below it. Colors are darkened by blendColor, and
 * the fake and translucent views are found again by fixed ids so repeat calls reuse them.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public final class StatusBarUtil {
    private static final int fakeStatusBarViewId = AppResources3.ViewIds.statusbarutil_fake_status_bar_view;
    private static final int translucentViewId = AppResources3.ViewIds.statusbarutil_translucent_view;
    /**
     * Negative until first read from the platform dimension, then shared by every later call.
     */
    private static int statusBarHeight = -1;

    public static void setStatusBarColor3(Activity activity, int color) {
        // Uses a darkening alpha of 44, so the bar shows darker than the given color.
        setStatusBarColor2(activity, color, 44);
    }

    public static void setStatusBarColor2(Activity activity, int color, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw system bar backgrounds and must not be translucent for
            // setStatusBarColor to take effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().setStatusBarColor(blendColor(color, mode));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // Reusing the view by id keeps repeated calls from stacking extra bars in the decor
            // view.
            View fakeStatusBarView = decorView.findViewById(fakeStatusBarViewId);
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.getVisibility() == View.GONE) {
                    fakeStatusBarView.setVisibility(View.VISIBLE);
                }
                fakeStatusBarView.setBackgroundColor(blendColor(color, mode));
            } else {
                decorView.addView(createFakeStatusBarView(activity, color, mode));
            }
            // Without this step the content, now laid out under the translucent bar, would sit
            // beneath the fake view.
            makeContentFit(activity);
        }
    }

    public static void setTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend under the status bar, which is then drawn fully transparent;
            // the KitKat branch can only make it translucent.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void addTranslucentView(Activity activity) {
        // The overlay goes into the content view rather than the decor view, with a fixed 44-alpha
        // black tint, and no window flags change.
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View translucentView = contentView.findViewById(translucentViewId);
        if (translucentView != null) {
            if (translucentView.getVisibility() == View.GONE) {
                translucentView.setVisibility(View.VISIBLE);
            }
            translucentView.setBackgroundColor(Color.argb(44, 0, 0, 0));
            return;
        }
        View newTranslucentView = new View(activity);
        newTranslucentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        newTranslucentView.setBackgroundColor(Color.argb(44, 0, 0, 0));
        newTranslucentView.setId(translucentViewId);
        contentView.addView(newTranslucentView);
    }

    private static View createFakeStatusBarView(Activity activity, int color, int mode) {
        return createFakeStatusBarView(activity, blendColor(color, mode));
    }

    private static View createFakeStatusBarView(Activity activity, int color) {
        View fakeStatusBarView = new View(activity);
        fakeStatusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity)));
        fakeStatusBarView.setBackgroundColor(color);
        fakeStatusBarView.setId(fakeStatusBarViewId);
        return fakeStatusBarView;
    }

    private static void makeContentFit(Activity activity) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        int count = contentView.getChildCount();
        // Only ViewGroup children are adjusted: fitting system windows pads them by the status bar
        // height, and clipping to padding keeps their children out of that area.
        for (int i = 0; i < count; i++) {
            View childView = contentView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                childView.setFitsSystemWindows(true);
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight < 0) {
            // The first context passed in sets the cached height for the rest of the process.
            statusBarHeight = context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        }
        return statusBarHeight;
    }

    // Darkens the color by the given alpha (0..255) and returns it fully opaque.
    private static int blendColor(int color, int mode) {
        // Zero returns the color untouched, keeping its original alpha.
        if (mode == 0) {
            return color;
        }
        float brightness = 1.0f - (((float) mode) / 255.0f);
        double r = (double) (((float) ((color >> 16) & 255)) * brightness);
        int red = (int) (r + 0.5d);
        double g = (double) (((float) ((color >> 8) & 255)) * brightness);
        int green = (int) (g + 0.5d);
        double b = (double) (((float) (color & 255)) * brightness);
        // Example with mode 44: brightness is 1 - 44/255 ≈ 0.8275. A red channel of 200 becomes
        // 165.49, which the +0.5 rounds to 166, and alpha is forced to 0xff.
        return (((int) (b + 0.5d)) | (red << 16)) | 0xff000000 | (green << 8);
    }
}
