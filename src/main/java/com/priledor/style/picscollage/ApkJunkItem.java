package com.priledor.style.picscollage;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSApkInfo;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

/**
 * Junk item for a common-rule file cache. apkInfo stays null unless cache.hasExtension("apk") is true, and
 * then both name getters return "".
 */
public final class ApkJunkItem extends JunkItem {

    public HSCommonFileCache commonCache;
    public HSApkInfo apkInfo = null;

    public ApkJunkItem(HSCommonFileCache cache) {
        commonCache = cache;
        if (cache.hasExtension("apk")) {
            apkInfo = cache.apkInfo;
        }
        if (apkInfo != null && apkInfo.installed && apkInfo.versionCode > apkInfo.installedVersionCode) {
            // Starts unselected only when apkInfo exists, the package is installed and the file's version is newer. Otherwise it
            // keeps the selected value JunkItem gives it.
            selected = false;
        }
    }

    @Override
    public final String getPackageName() {
        return apkInfo != null ? apkInfo.packageName : "";
    }

    @Override
    public final String getAppName() {
        return apkInfo != null ? apkInfo.appName : "";
    }

    @Override
    public final long getSize() {
        return commonCache.size;
    }

    @Override
    public final String getType() {
        return "APK_JUNK";
    }

    public final boolean isInstalled() {
        try {
            // An empty package name counts as not installed, without asking PackageManager.
            if (TextUtils.isEmpty(getPackageName())) {
                return false;
            }
            return AppContext.getContext().getPackageManager().getPackageInfo(getPackageName(), 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
