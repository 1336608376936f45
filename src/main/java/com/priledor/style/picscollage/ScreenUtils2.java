package com.priledor.style.picscollage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class ScreenUtils2 {

    private static int cachedWidth;

    private static float cachedScale = -1;

    /**
     * Below API 19 this is always false. Reflection failures are swallowed and leave the result at
     * true. qemu.hw.mainkeys of "1" forces false, but only when the config_showNavigationBar
     * resource exists. A permanent menu key also gives false.
     */
    private static boolean hasNavigationBar( Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean result = true;
            try {
                Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method method = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
                method.setAccessible(true);
                String mainKeys = (String) method.invoke(null, new Object[]{"qemu.hw.mainkeys"});
                Resources resources = context.getResources();
                int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
                if (id != 0) {
                    result = resources.getBoolean(id);
                    if ("1".equals(mainKeys)) {
                        return false;
                    }
                }
            } catch (Throwable e) {
            }
            if (!ViewConfiguration.get(context).hasPermanentMenuKey()) {
                Logger.error("hasPermanentMenuKey true");
                return result;
            }
        }
        return false;
    }

    /**
     * Cached on the first call; later calls return that width even if the display metrics change.
     */
    public static int getScreenWidth( Context context) {
        if (cachedWidth == 0) {
            cachedWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return cachedWidth;
    }

    public static int getFullScreenHeight( Context context) {
        int landscapeId;
        int navBarHeight;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // From API 17 the real display height replaces the metrics height when it is larger.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
             Point point = new Point();
            display.getRealSize(point);
            Logger.debug("height == " + height + "  w == " + point.x + "  h == " + point.y);
            if (point.y > height) {
                height = point.y;
            }
        } else {
            Resources resources = context.getResources();
            if (hasNavigationBar(context)) {
                navBarHeight = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (navBarHeight > 0) {
                    navBarHeight = resources.getDimensionPixelSize(navBarHeight);
                } else {
                    landscapeId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
                    if (landscapeId > 0) {
                        navBarHeight = resources.getDimensionPixelSize(landscapeId);
                    } else {
                        navBarHeight = 0;
                    }
                }
            } else {
                Logger.debug("no navbar");
                navBarHeight = 0;
            }
            Logger.error("Layout h == " + height + "  nh == " + navBarHeight);
            if (navBarHeight != 0 && height % 10 != 0 && (height + navBarHeight) % 10 == 0) {
                height += navBarHeight;
            }
            Logger.debug("height == " + height + "  naviH == " + navBarHeight);
        }
        return height;
    }
}
