package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Binder;

import java.lang.reflect.Method;

public final class OverlayPermission2 {
    /**
     * True only when the op mode is allowed or default and AccessibilityUtils also reports an overlay
     * grant. Any reflection or invocation failure gives false.
     */
    public static boolean hasOverlayPermission() {
        try {
            Object appOps = AppContext.getContext().getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            Method method = appOps.getClass().getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class);
            if (method == null) {
                return false;
            }
            // op 24 is OP_SYSTEM_ALERT_WINDOW; mode 0 is allowed, 3 is default
            int mode = (Integer) method.invoke(appOps, 24, Binder.getCallingUid(), AppContext.getContext().getPackageName());
            return (mode == 0 || mode == 3) && AccessibilityUtils.hasPermission(android.Manifest.permission.SYSTEM_ALERT_WINDOW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
