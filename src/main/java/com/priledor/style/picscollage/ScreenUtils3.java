/*
 * Static helpers for screen metrics, system bar sizes, locale, overlay permission and drawable
 * conversion, plus API-level flags computed once at class load. Screen height, navigation bar
 * height and the nav-bar check build on each other: getScreenHeight uses getNavigationBarHeight on
 * releases before API 17, which uses getNavBarHeightFromResources when not given an Activity, and
 * that calls hasNavigationBar. Several context-taking methods return a fixed default (0, or a
 * preset width or height) for a null context instead of failing.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

public class ScreenUtils3 {
    public static final boolean isBelowJellyBeanMr2;
    public static final boolean isJellyBeanMr1OrLater;
    public static final boolean isJellyBeanMr2OrLater;
    public static final boolean isKitKatOrLater;
    public static final boolean isLollipopMr1OrLater;
    public static final boolean isMarshmallowOrLater;
    public static final boolean isNougatOrLater;
    public static final boolean isLollipopOrLater;
    /**
     * Cached on the first dpToPx call; stays 0 until then.
     */
    private static float density;
    private static final String TAG;

    static {
        TAG = "czh";
        isBelowJellyBeanMr2 = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2);
        isJellyBeanMr1OrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
        isJellyBeanMr2OrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
        isKitKatOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        isLollipopOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        isLollipopMr1OrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1);
        isMarshmallowOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        isNougatOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    public static int dpToPx(final float dp) {
        float density;
        if (ScreenUtils3.density > 0.0f) {
            density = ScreenUtils3.density;
        }
        else {
            // Density is densityDpi / 160, so 480 dpi gives 3.0 and dpToPx(16) returns 48, rounded
            // to the nearest pixel.
            density = AppContext.getContext().getResources().getDisplayMetrics().densityDpi / 160.0f;
            ScreenUtils3.density = density;
        }
        return Math.round(density * dp);
    }

    public static int getScreenWidth(final Context context) {
        // Fallback width returned when there is no context, window manager or display.
        int width = 1080;
        if (context == null) {
            return width;
        }
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            final Display defaultDisplay = windowManager.getDefaultDisplay();
            if (defaultDisplay != null) {
                defaultDisplay.getMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
            }
        }
        return width;
    }

    public static int getScreenHeight(final Context context) {
        if (context == null) {
            return 1920;
        }
        // Resource metrics can exclude system bars; on API 17+ the real display height is used
        // when larger, so the result covers the full panel.
        int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            Logger.log(ScreenUtils3.TAG, "height == " + heightPixels + ", w == " + point.x + ", h == " + point.y);
            if (point.y > heightPixels) {
                heightPixels = point.y;
            }
        }
        else {
            final int navigationBarHeight = getNavigationBarHeight(context);
            Logger.log(ScreenUtils3.TAG, "Layout h == " + heightPixels + ", navigationBarHeight == " + navigationBarHeight);
            // The nav bar height is added only when the measured height is not a multiple of 10
            // and the sum is: 1184 + 96 = 1280 is taken, while 1184 + 100 = 1284 keeps 1184.
            if (navigationBarHeight != 0) {
                if (heightPixels % 10 != 0) {
                    final int adjustedHeight = heightPixels + navigationBarHeight;
                    if (adjustedHeight % 10 == 0) {
                        heightPixels = adjustedHeight;
                    }
                }
            }
            Logger.log(ScreenUtils3.TAG, "height == " + heightPixels + ", navigationBarHeight == " + navigationBarHeight);
        }
        return heightPixels;
    }

    @TargetApi(17)
    public static boolean isRtl() {
        final Resources resources = AppContext.getContext().getResources();
        // Below API 17 this returns false without reading the configuration's layout direction.
        return isJellyBeanMr1OrLater && resources.getConfiguration().getLayoutDirection() == 1;
    }

    public static Locale getLocale(final Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24+ the first entry of the locale list is used; a null locale falls back to
            // the JVM default.
            locale = context.getResources().getConfiguration().getLocales().get(0);
        }
        else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale;
    }

    public static boolean isConfigEnabled(final String s) {
        // Delegates entirely to InstalledPackages, returning whether it reports the given string
        // as installed.
        return InstalledPackages.getInstance().isInstalled(s);
    }

    @SuppressLint({"NewApi"})
    public static boolean canDrawOverlays(Context context) {
        boolean b = true;
        // Below API 23 this returns true; on 23+ a missing overlay grant still yields true when
        // RomInfo reports one particular ROM type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context) && RomInfo.getRomType() != 10) {
            b = false;
        }
        return b;
    }

    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // For an Activity on API 17+, the bar height is the real display height minus the app's
        // display height, e.g. 1920 - 1794 = 126; no difference gives 0.
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final Activity activity = (Activity)context;
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int heightPixels = displayMetrics.heightPixels;
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            final int heightPixels1 = displayMetrics.heightPixels;
            if (heightPixels1 > heightPixels) {
                return heightPixels1 - heightPixels;
            }
            return 0;
        }
        else {
            return getNavBarHeightFromResources(context);
        }
    }

    public static int getNavBarHeightFromResources(Context context) {
        if (context == null) {
            return 0;
        }
        final Resources resources = context.getResources();
        if (!hasNavigationBar(context)) {
            Logger.debug("no navbar");
            return 0;
        }
        // The portrait dimension is tried first; the landscape one is used only when the portrait
        // resource is absent.
        final int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier);
        }
        final int identifier2 = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        if (identifier2 > 0) {
            return resources.getDimensionPixelSize(identifier2);
        }
        return 0;
    }

    public static boolean hasNavigationBar(final Context context) {
        // Starts as shown; only a found config_showNavigationBar resource changes it, and a
        // reflection failure keeps the default.
        int showNavBar = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                final Class<?> systemPropertiesClass = ReflectionUtils.findClass("android.os.SystemProperties");
                final Method getMethod = ReflectionUtils.findMethod(systemPropertiesClass, "get", String.class);
                getMethod.setAccessible(true);
                final String s = (String)getMethod.invoke(null, "qemu.hw.mainkeys");
                final Resources resources = context.getResources();
                final int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
                if (identifier != 0) {
                    showNavBar = (resources.getBoolean(identifier) ? 1 : 0);
                    // the emulator property overrides the resource setting
                    if ("1".equals(s)) {
                        return false;
                    }
                }
            }
            catch (Throwable t) {}
        }
        // Even with a nav bar reported, a device with a hardware menu key is treated as having
        // none; below KitKat this check alone decides.
        return showNavBar != 0 && !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static Bitmap drawableToBitmap(final Drawable drawable) {
        // BitmapDrawables hand back their own bitmap; other drawables are rasterized at intrinsic
        // size, which must be positive for createBitmap to succeed.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        final int intrinsicWidth = drawable.getIntrinsicWidth();
        final int intrinsicHeight = drawable.getIntrinsicHeight();
        // The drawable's opacity picks between ARGB_8888 and the smaller RGB_565 config.
        final Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, (drawable.getOpacity() != -1) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        // setBounds changes the caller's drawable bounds as a side effect.
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void unregisterReceiverSafely(final Context context, final BroadcastReceiver broadcastReceiver) {
        try {
            // Exceptions, such as the one thrown for a receiver that was never registered, are
            // logged and swallowed so callers need no try block.
            context.unregisterReceiver(broadcastReceiver);
        }
        catch (Exception ex) {
            Logger.error(ScreenUtils3.TAG, "Error unregistering broadcast receiver: " + broadcastReceiver + " at ");
            ex.printStackTrace();
        }
    }

    @TargetApi(21)
    public static void setTransparentBars(Activity activity) {
        if (isLollipopOrLater) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The visibility bits are OR'd into the window's attribute object, keeping any bits
            // already set.
            attributes.systemUiVisibility |= 0x700;
            // Translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added so the
            // transparent bar colors set below take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    public static int getStatusBarHeight(Context context) {
        if(context == null){
            return 0;
        }
        int statusBarHeight = 0;
        // Returns 0 when the platform has no status_bar_height dimension.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

}
