package com.priledor.style.picscollage;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.content.Context;

import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds app records (HSAppInfo or a subclass) for installed packages from the PackageManager,
 * with the traits app filters test: system app, launchable, home screen, input method.
 */
public final class AppInfoManager {

    public static final class Holder {
        private static final AppInfoManager INSTANCE = new AppInfoManager();

        public static AppInfoManager getInstance() {
            return INSTANCE;
        }
    }

    public static final class AppInfoProvider {
        public static AppInfoManager getInstance() {
            return Holder.getInstance();
        }
    }

    private AppInfoManager() {
    }

    private static PackageManager packageManager() {
        return AppContext.getContext().getPackageManager();
    }

    /**
     * The app's label, or the package name when it has none or is not installed.
     */
    public String getAppName(String packageName) {
        try {
            ApplicationInfo info = packageManager().getApplicationInfo(packageName, 0);
            CharSequence label = info.loadLabel(packageManager());
            return label == null ? packageName : label.toString();
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return packageName;
        }
    }

    /**
     * Whether the package is installed and the filter (when there is one) accepts it.
     */
    public boolean isValid(String packageName, HSAppFilter filter) {
        HSAppInfo info = createAppInfo(HSAppInfo.class, packageName);
        return info != null && (filter == null || filter.accepts(info));
    }

    /**
     * A record of the given type for an installed package, or null when it is not installed or
     * the type has no public constructor without arguments.
     */
    public <T extends HSAppInfo> T createAppInfo(Class<T> type, String packageName) {
        try {
            ApplicationInfo info = packageManager().getApplicationInfo(packageName, 0);
            return build(type, info, launcherPackages(), inputPackages());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Records of every installed package the filter accepts (all when the filter is null).
     */
    public <T extends HSAppInfo> ArrayList<T> queryAppInfos(Class<T> type, HSAppFilter filter) {
        ArrayList<T> result = new ArrayList<>();
        Set<String> launchers = launcherPackages();
        Set<String> inputs = inputPackages();
        for (ApplicationInfo info : packageManager().getInstalledApplications(0)) {
            T appInfo = build(type, info, launchers, inputs);
            if (appInfo != null && (filter == null || filter.accepts(appInfo))) {
                result.add(appInfo);
            }
        }
        return result;
    }

    private <T extends HSAppInfo> T build(Class<T> type, ApplicationInfo info, Set<String> launchers, Set<String> inputs) {
        T appInfo;
        try {
            appInfo = type.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
        PackageManager pm = packageManager();
        appInfo.setPackageName(info.packageName);
        CharSequence label = info.loadLabel(pm);
        appInfo.setAppName(label == null ? info.packageName : label.toString());
        appInfo.setApplicationInfoFlag(info.flags);
        appInfo.setPublicSourceDir(info.publicSourceDir);
        appInfo.setUid(info.uid);
        appInfo.setIsSysApp((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0);
        appInfo.setIsLaunchable(pm.getLaunchIntentForPackage(info.packageName) != null);
        appInfo.setIsLauncherApp(launchers.contains(info.packageName));
        appInfo.setIsInputApp(inputs.contains(info.packageName));
        return appInfo;
    }

    private static Set<String> launcherPackages() {
        Set<String> packages = new HashSet<>();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homes = packageManager().queryIntentActivities(home, 0);
        if (homes != null) {
            for (ResolveInfo resolveInfo : homes) {
                if (resolveInfo.activityInfo != null) {
                    packages.add(resolveInfo.activityInfo.packageName);
                }
            }
        }
        return packages;
    }

    private static Set<String> inputPackages() {
        Set<String> packages = new HashSet<>();
        InputMethodManager manager = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            List<InputMethodInfo> methods = manager.getInputMethodList();
            if (methods != null) {
                for (InputMethodInfo method : methods) {
                    packages.add(method.getPackageName());
                }
            }
        }
        return packages;
    }
}
