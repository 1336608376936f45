package com.priledor.style.picscollage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Looks installed apps up in the PackageManager: an app's ApplicationInfo (null when the package
 * is not installed), its label, and the list of installed apps.
 */
public final class AppInfoProvider3 {

    private static final AppInfoProvider3 instance = new AppInfoProvider3();

    public static final class Holder {
        public static AppInfoProvider3 getInstance() {
            return instance;
        }
    }

    public static final class AppInfoProviderHolder {
        public static AppInfoProvider3 getInstance() {
            return instance;
        }
    }

    public static AppInfoProvider3 getInstance() {
        return instance;
    }

    private AppInfoProvider3() {
    }

    private static PackageManager packageManager() {
        return AppContext.getContext().getPackageManager();
    }

    public ApplicationInfo getApplicationInfo(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return packageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public ApplicationInfo getAppInfo(String packageName) {
        return getApplicationInfo(packageName);
    }

    /** The app's label, or its package name when it has none. */
    public String getAppLabel(ApplicationInfo applicationInfo) {
        CharSequence label = packageManager().getApplicationLabel(applicationInfo);
        return TextUtils.isEmpty(label) ? applicationInfo.packageName : label.toString();
    }

    /** The label of an installed app; the package name itself when it is not installed. */
    public String getAppName(String packageName) {
        ApplicationInfo info = getApplicationInfo(packageName);
        return info == null ? packageName : getAppLabel(info);
    }

    public List<ApplicationInfo> getInstalledApplications() {
        return packageManager().getInstalledApplications(0);
    }

    public List<ApplicationInfo> getInstalledApps() {
        return getInstalledApplications();
    }
}
