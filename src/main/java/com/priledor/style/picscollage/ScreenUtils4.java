/*
 * Static screen helpers. initScreenMetrics copies the default display's size, density and dpi into
 * public static fields, which pxToDp and dpToPx then read. The other methods capture a view as a
 * bitmap, convert the display rotation to degrees and find a view's on-screen top or bottom. Until
 * initScreenMetrics runs, density is 1.0 and the size fields are 0.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public final class ScreenUtils4 {
    public static float screenDensity;
    public static int screenDensityDpi;
    public static int screenWidth;
    public static int screenHeight;

    static {
        // Starting at 1.0 keeps pxToDp from dividing by zero and leaves values unscaled before
        // initScreenMetrics runs.
        screenDensity = 1.0f;
    }

    /**
     * Turns on the drawing cache, measures the view exactly at its current size, lays it out at
     * its current position, then copies the cache. A view with zero width or height returns null.
     */
    public static Bitmap captureViewBitmap(View view) {
        if (view == null) {
            return null;
        }
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout((int) view.getX(), (int) view.getY(), (int) view.getX() + view.getMeasuredWidth(), (int) view.getY() + view.getMeasuredHeight());
        if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
            return bitmap;
        }
        return null;
    }

    public static int getDisplayRotation() {
        int rotation = 0;
        WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            rotation = windowManager.getDefaultDisplay().getRotation();
        }
        // Display rotation constants run 0 to 3, so multiplying by 90 gives degrees, e.g.
        // ROTATION_270 (3) gives 270. No window manager means 0.
        return rotation * 90;
    }

    public static void initScreenMetrics(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 the real metrics include system bar areas that getMetrics leaves out.
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        screenDensityDpi = displayMetrics.densityDpi;
        screenDensity = displayMetrics.density;
    }

    public static int getViewScreenTop(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy[1];
    }

    public static int getViewScreenBottom(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        int y = xy[1] + view.getHeight();
        // Java's % keeps the sign, so -90 and 270 arrive as different cases. Only 0, 90, -270 and
        // angles that are not right angles keep top plus height; 180, 270, -90 and -180 report the
        // top edge. For example, 450 degrees becomes 90.
        switch (Math.round(view.getRotation()) % 360) {
            case -270:
                break;
            case -180:
                y = xy[1];
                break;
            case -90:
                y = xy[1];
                break;
            case 90:
                break;
            case 180:
                y = xy[1];
                break;
            case 270:
                y = xy[1];
                break;
        }
        return y;
    }

    public static int pxToDp(float pxValue) {
        // Adding 0.5 before truncation rounds positive results to the nearest integer, e.g. 50 px
        // at density 3.0 gives 16.67 + 0.5, so 17.
        return (int) (pxValue / screenDensity + 0.5f);
    }

    public static int dpToPx(float dpValue) {
        return (int) (dpValue * screenDensity + 0.5f);
    }
}
