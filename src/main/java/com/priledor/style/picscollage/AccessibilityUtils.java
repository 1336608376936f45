package com.priledor.style.picscollage;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The permissions the clean and boost features ask for: this app's accessibility service, usage
 * access, and plain runtime permissions.
 */
public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /** True when this app's accessibility service is switched on in the system settings. */
    public static boolean isAccessibilityEnabled() {
        Context context = AppContext.getContext();
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName own = new ComponentName(context, "com.tormerio.devicemonitor.accessibility.HSAccessibilityService");
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String service : splitter) {
            ComponentName name = ComponentName.unflattenFromString(service);
            if (own.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAccessibilityGranted() {
        return isAccessibilityEnabled();
    }

    /** Usage access exists from Lollipop on; before it every app may read usage. */
    public static boolean needUsageAccessPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isUsageAccessGranted() {
        if (!needUsageAccessPermission()) {
            return true;
        }
        Context context = AppContext.getContext();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasPermission(String permission) {
        if (android.Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(AppContext.getContext());
        }
        return AppContext.getContext().checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** Usage access can be granted only where the system has its settings screen. */
    public static boolean isUsageAccessSupported() {
        if (!needUsageAccessPermission()) {
            return false;
        }
        Context context = AppContext.getContext();
        return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).resolveActivity(context.getPackageManager()) != null;
    }

    /** Opens the system's accessibility settings, where the user switches this app's service on. */
    public static void openAccessibilitySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the system's screen where this app may be allowed to draw over other apps. */
    public static void openOverlaySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
