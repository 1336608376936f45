package com.priledor.style.picscollage;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen sizes, dp conversion and bitmaps made from views and drawables. The screen size fields
 * hold the size of the app context's display, read when the class loads.
 */
public final class DisplayUtils2 {
    public static int screenWidth;
    public static int screenHeight;
    public static int sScreenWidth;

    static {
        DisplayMetrics metrics = metrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        sScreenWidth = screenWidth;
    }

    private static DisplayMetrics metrics() {
        Context context = AppContext.getContext();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    /** Pixels for the given dp, rounded. */
    public static int dp(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int dpToPx(float dp) {
        return dp(dp);
    }

    public static int pxToDp(float px) {
        return Math.round(px / metrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Resources resources = AppContext.getContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static int getDisplayRotation() {
        return ScreenUtils4.getDisplayRotation();
    }

    public static int getViewScreenTop(View view) {
        return ScreenUtils4.getViewScreenTop(view);
    }

    public static int getViewScreenBottom(View view) {
        return ScreenUtils4.getViewScreenBottom(view);
    }

    public static Bitmap captureViewBitmap(View view) {
        return ScreenUtils4.captureViewBitmap(view);
    }

    /** The view as drawn now, at its own size; null for a view not yet laid out. */
    public static Bitmap captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The drawable drawn into a bitmap of the given size. */
    public static Bitmap scaleBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A bitmap drawable's own bitmap, or the drawable drawn at its intrinsic size (1 pixel on a
     * side it has no size on, as for a colour).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return scaleBitmap(drawable, Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()));
    }

    /** The drawable tinted as DrawableUtils2 tints it, drawn into a bitmap. */
    public static Bitmap createTintedBitmap(Context context, int drawableId, int defaultColor, int enabledColor) {
        return drawableToBitmap(DrawableUtils2.loadTintedDrawable(drawableId, defaultColor, enabledColor));
    }

    /** The text colour of a notification's title on this system. */
    public static int getDefaultColor(Context context) {
        TypedArray array = context.obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification_Title,
                new int[]{android.R.attr.textColor});
        int color = array.getColor(0, Color.BLACK);
        array.recycle();
        return color;
    }

    /** The overlay colour laid over the base colour, by the overlay's alpha. */
    public static int blendColors(int color, int overlay) {
        return ColorUtils.compositeColors(overlay, color);
    }
}
