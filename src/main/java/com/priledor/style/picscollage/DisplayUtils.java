/*
 * Offers screen-size and drawable helpers that reach the display through the app-wide context.
 * getRealHeight and getRealWidth share the cachedWidth and cachedHeight statics, and whichever
 * runs first fills both. They start from the display metrics, then overwrite them with the full
 * physical size read by reflection. A stored zero means the size has not been measured yet.
 * getNavigationBarHeight compares usable and real heights and caches nothing.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class DisplayUtils {
    private static int cachedDensity;
    private static int cachedHeight;
    private static int cachedWidth;

    /**
     * Display.getMetrics gives the usable area, sized for the current rotation, which can be
     * smaller than the physical screen.
     */
    private static DisplayMetrics getDisplayMetrics2() {

        DisplayMetrics outMetrics = new DisplayMetrics();
        getDefaultDisplay2().getMetrics(outMetrics);
        return outMetrics;
    }

    private static Display getDefaultDisplay2() {

        return ((WindowManager) AppContext.getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * Scales by the current density and rounds to the nearest pixel. Example: 10 dp at density
     * 2.625 is 26.25, which gives 26 px.
     */
    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppContext.getContext().getResources().getDisplayMetrics()));
    }

    public static int getRealHeight() {
        // Both cached sizes are filled together here, so a later getRealWidth call returns without
        // measuring again.
        if (cachedHeight == 0) {
            Display display = getDefaultDisplay2();
            DisplayMetrics displayMetrics = getDisplayMetrics2();
            cachedWidth = displayMetrics.widthPixels;
            cachedHeight = displayMetrics.heightPixels;
            // If any reflective lookup or call throws, the metrics-based sizes set just above stay
            // cached.
            try {
                // Below API 17 the raw width and height come from separate reflective getters.
                // From API 17 on, getRealSize fills a Point with both values at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    cachedWidth = (Integer) mGetRawW.invoke(display);
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    cachedHeight = (Integer) mGetRawH.invoke(display);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point realSize = new Point();
                    Method method = Display.class.getMethod("getRealSize", Point.class);
                    method.invoke(display, realSize);
                    cachedWidth = realSize.x;
                    cachedHeight = realSize.y;
                }
            } catch (Exception ignored) {
            }
        }
        return cachedHeight;
    }

    public static int getRealWidth() {
        // Uses the same measurement as getRealHeight, keyed on the width cache instead.
        if (cachedWidth == 0) {
            Display display = getDefaultDisplay2();
            DisplayMetrics displayMetrics = getDisplayMetrics2();
            cachedWidth = displayMetrics.widthPixels;
            cachedHeight = displayMetrics.heightPixels;
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    cachedWidth = (Integer) mGetRawW.invoke(display);
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    cachedHeight = (Integer) mGetRawH.invoke(display);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Point realSize = new Point();
                    Method method = Display.class.getMethod("getRealSize", Point.class);
                    method.invoke(display, realSize);
                    cachedWidth = realSize.x;
                    cachedHeight = realSize.y;
                }
            } catch (Exception ignored) {
            }
        }
        return cachedWidth;
    }


    /**
     * Returns the real height minus the usable height. Example: 2340 real and 2208 usable gives
     * 132 px. It returns 0 when the two are equal and below API 17, where getRealMetrics does not
     * exist.
     */
    public static int getNavigationBarHeight() {
        Context context = AppContext.getContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    /**
     * The screen width in dp, e.g. 1080 px at density 3.0 gives 360.
     */
    public static int getScreenWidthDp() {
        DisplayMetrics metrics = getDisplayMetrics2();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /**
     * The size of a notification's large icon in pixels.
     */
    public static int getIconSize(Context context) {
        return context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
    }

    /**
     * Draws a drawable resource (a bitmap or a vector) into a bitmap of the given size.
     */
    public static Bitmap decodeScaledBitmap(Context context, int resId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // The bitmap is always created at the requested size, using 4 bytes per pixel. If the
        // resource yields no drawable, a blank transparent bitmap is returned.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (drawable != null) {
            Canvas canvas = new Canvas(bitmap);
            // The bounds cover the whole bitmap, so the drawable is stretched to width by height
            // whatever its own aspect ratio.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        return bitmap;
    }
}
