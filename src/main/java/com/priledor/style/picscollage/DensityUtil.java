package com.priledor.style.picscollage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Sizes, colours and strings of the app's resources, and bitmaps made from drawables.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    private static Resources resources() {
        return AppContext.getContext().getResources();
    }

    public static int dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources().getDisplayMetrics()));
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int getColor(int colorRes) {
        return resources().getColor(colorRes);
    }

    public static String getString(int stringRes) {
        return resources().getString(stringRes);
    }

    public static int getDimenPixels(int dimenRes) {
        return resources().getDimensionPixelSize(dimenRes);
    }

    /** 14sp, the size of body text, in pixels. */
    public static float getDefaultTextSize() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, resources().getDisplayMetrics());
    }

    /** The full width of the display, including any system bars. */
    public static int getRealWidth() {
        WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** A copy of the bitmap with every opaque pixel in the colour. */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap toBitmap(Context context, int drawableRes) {
        return toBitmap(context.getResources().getDrawable(drawableRes));
    }
}
