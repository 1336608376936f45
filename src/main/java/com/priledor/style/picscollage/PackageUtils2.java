/*
 * Answers yes/no questions about installed packages through the PackageManager of the context held
 * by AppContext, and also offers a keyword test on component names and a list of input method
 * packages. Most queries catch their own exceptions and fall back to false or 0, so callers get no
 * error signal. isSystemPackage resolves an ApplicationInfo and passes it to isSystemApp. On
 * devices whose Build.DEVICE contains either checked spelling, isSystemApp uses the reflective
 * resource-path check instead of FLAG_SYSTEM.
 */
package com.priledor.style.picscollage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.tormerio.device.common.HSAppRunningInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PackageUtils2 {

    /**
     * Utility method to determine if a package name exists in a list
     *
     * @param t
     *         The item to compare to
     * @param pkgNames
     *         The list
     * @param <T>
     *         The item to be compared (equals override needed)
     * @return true if one of the package names is contained in the list
     */
    public static <T> boolean contains(final T t, final List<T> pkgNames) {
        // Matching uses t.equals, so a null t throws NullPointerException while null entries in
        // the list simply fail to match; an empty list returns false.
        for (T name : pkgNames) {
            if (t.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMusicApp(HSAppRunningInfo task) {
        // Any exception, such as a null componentNames list, is swallowed and yields false.
        try {
            Iterator<ComponentName> iterator = task.componentNames.iterator();
            while (iterator.hasNext()) {
                // Matching is done on the lowercased short class name, so a name like
                // PlaybackService becomes playbackservice and matches "play"; the first keyword
                // hit returns true.
                String className = ((ComponentName) iterator.next()).getShortClassName().toLowerCase();
                String[] keywords = new String[]{"music", "play", "media", "song"};
                for (int i = 0; i < 4; i++)
                    if (className.contains(keywords[i]))
                        return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isSystemPackage(final String packageName) {
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            return isSystemApp(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isSystemApp(final ApplicationInfo info) {
        try {
            // The device check is case-sensitive and covers only these two spellings, so a
            // mixed-case value takes the FLAG_SYSTEM branch.
            if (!Build.DEVICE.contains("huawei") && !Build.DEVICE.contains("HUAWEI")) {
                return (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            } else {
                return isSystemResourcePath(info);
            }

        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLaunchable(final String packageName) {
        Intent intent;
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            intent = pm.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            return false;
        }
        return intent != null;
    }

    public static boolean isHomeApp(String pkgName) {
        List<ResolveInfo> appList = null;
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Limiting the home-category query to pkgName means a non-empty result shows that this
        // package declares a home activity; a failed query leaves the list null and returns false.
        intent.setPackage(pkgName);
        try {
            PackageManager pm = AppContext.getContext().getPackageManager();
            appList = pm.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appList != null && appList.size() > 0;
    }

    public static int getPackageUid(final String packageName) {
        try {
            return AppContext.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).uid;
        } catch (Exception ignored) {
            // Returns 0 when the package is not installed or the lookup throws.
            return 0;
        }
    }

    private static boolean isSystemResourcePath(final ApplicationInfo info) {
        // Starts as true, so any failure below (missing method, null or unreadable path) leaves
        // the app classed as system.
        boolean isSystem = true;
        Method getResourcePath = null;
        if (info != null) {
            try {
                Method[] methodArray = info.getClass().getMethods();
                if (methodArray != null) {
                    // Logs the value of each public String-returning method; methods that need
                    // arguments throw on the no-argument invoke, and each failure is caught on its
                    // own so the loop continues.
                    for (Method method : methodArray) {
                        method.setAccessible(true);
                        if (method.getReturnType() != String.class)
                            continue;

                        try {
                            String methodName = method.getName();
                            String methodValue = (String) method.invoke(info);

                            Logger.info("libDevice", methodName + ":" + methodValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.info("libDevice", "e:" + e.getMessage());
                        }
                    }
                }

                getResourcePath = info.getClass().getMethod("getResourcePath");
                try {
                    getResourcePath.setAccessible(true);
                    // Example: "/data/app/base.apk" gives false, while "/system/app/base.apk" or
                    // "/vendor/app/base.apk" gives true; a null path throws, is caught, and keeps
                    // true.
                    String resourcePath = (String) getResourcePath.invoke(info);
                    // Only apps installed under /data count as non-system
                    isSystem = resourcePath.startsWith("/system") || !resourcePath.startsWith("/data");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.info("libDevice", "err:" + e.getMessage() + " cause:" + e.getCause());
                }

            } catch (NoSuchMethodException e) {
                Logger.info("libDevice", "e:" + e.getMessage() + " " + e.getCause());
                e.printStackTrace();
            }
        }
        return isSystem;
    }

    public static List<String> getInputMethodPackages() {
        long ts = System.currentTimeMillis();
        InputMethodManager imm =
                (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> infos = imm.getInputMethodList();
        List<String> pkgs = new ArrayList<String>();
        // Adds one entry per input method, so a package providing several methods appears several
        // times.
        for (InputMethodInfo info : infos) {
            pkgs.add(info.getPackageName());
        }
        return pkgs;
    }
}
