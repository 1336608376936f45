package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import java.lang.reflect.Method;

/** Button selectors and full-screen windows that reach into a display cutout (notch). */
public final class UiUtils {
    private UiUtils() {
    }

    /** A background that shows pressedRes while pressed and normalRes otherwise. */
    public static StateListDrawable createSelector(int normalRes, int pressedRes) {
        Context context = AppContext.getContext();
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, pressedRes));
        selector.addState(new int[0], ContextCompat.getDrawable(context, normalRes));
        return selector;
    }

    /** Lets a full-screen window lay out into the cutout at the short edges, from Android P on. */
    public static void setupWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    /** Huawei's notch check, for systems before Android P; false where it is missing. */
    public static boolean hasHuaweiNotch(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = util.getMethod("hasNotchInScreen");
            return Boolean.TRUE.equals(method.invoke(util));
        } catch (Exception e) {
            return false;
        }
    }

    /** Xiaomi marks a notch with the system property ro.miui.notch = 1. */
    public static boolean hasXiaomiNotch() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method getInt = properties.getMethod("getInt", String.class, int.class);
            return Integer.valueOf(1).equals(getInt.invoke(null, "ro.miui.notch", 0));
        } catch (Exception e) {
            return false;
        }
    }

    /** Vivo's feature flag 0x20 tells a notch; false where it is missing. */
    public static boolean hasVivoNotch() {
        try {
            Class<?> feature = Class.forName("android.util.FtFeature");
            Method isFeatureSupport = feature.getMethod("isFeatureSupport", int.class);
            return Boolean.TRUE.equals(isFeatureSupport.invoke(feature, 0x20));
        } catch (Exception e) {
            return false;
        }
    }
}
