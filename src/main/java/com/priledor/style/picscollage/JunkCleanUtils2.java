/*
 * Computes junk sizes and size colors, and runs a clean over a list of junk wrappers. cleanJunk
 * sorts selected wrappers by type into one list per cleaner, drops system caches of apps covered
 * by an app cache row or an ignore rule, records clean statistics, then hands each list to its
 * cleaner and sends a done broadcast to this app's package. The color helpers map a byte total to
 * theme, yellow or red at the 10 MB and 70 MB thresholds.
 */
package com.priledor.style.picscollage;

import android.content.Intent;

import com.bridazo.test.module.junkclean.model.AdJunkWrapper;
import com.bridazo.test.module.junkclean.model.ApkJunkWrapper;
import com.bridazo.test.module.junkclean.model.AppJunkWrapper;
import com.bridazo.test.module.junkclean.model.JunkWrapper;
import com.bridazo.test.module.junkclean.model.MemoryJunkWrapper;
import com.bridazo.test.module.junkclean.model.SystemJunkWrapper;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class JunkCleanUtils2 {

    /**
     * These colors are resolved once when the class loads and keep that value afterwards.
     */
    public static final int primaryYellow = DensityUtil.getColor(AppResources3.ColorRes
            .primary_yellow);
    public static final int primaryRed = DensityUtil.getColor(AppResources3.ColorRes.primary_red);
    public static final int windowBackground = DensityUtil.getColor(AppResources3.ColorRes
            .window_background);
    public static final int primaryGreen = DensityUtil.getColor(AppResources3.ColorRes.primary_green);
    public static final int themeColor = ThemeColors.getPrimaryColor();

    public static void markJunkCleaned() {
        JunkCleanPrefs2.clearFlag(JunkCleanPrefs2.PREF_KEY_HAS_JUNK_TO_DONE);
    }

    /**
     * Sums getSize over every wrapper, selected or not; an empty list gives 0.
     */
    public static long getTotalSize(List<JunkWrapper> junkWrappers) {
        long totalSize = 0;
        for (JunkWrapper wrapper : junkWrappers) {
            totalSize += wrapper.getSize();
        }
        return totalSize;
    }

    /**
     * Same sum as getTotalSize but counts only selected wrappers.
     */
    public static long getSelectedSize(List<JunkWrapper> junkWrappers) {
        long totalSize = 0;
        for (JunkWrapper wrapper : junkWrappers) {
            if (wrapper.isSelected()) {
                totalSize += wrapper.getSize();
            }
        }
        return totalSize;
    }

    public static void cleanJunk(List<JunkWrapper> junkWrappers) {
        // Works on a copy, so later changes to the caller's list do not affect this pass.
        junkWrappers = new ArrayList<>(junkWrappers);
        // Raw lists, because each holds a different cleaner's item type.
        List systemList = new ArrayList();
        List appCacheList = new ArrayList();
        List adList = new ArrayList();
        List memoryJunks = new ArrayList();
        List<HSCommonFileCache> commonFiles = new ArrayList<>();
        long cleanSize = 0;
        for (JunkWrapper junkWrapper : junkWrappers) {
            // Unselected wrappers are skipped. A selected wrapper of another type counts toward
            // the size but goes to no cleaner; a system cache counts what its cleaner deletes.
            if (junkWrapper.isSelected()) {
                cleanSize += junkWrapper.getType().equals("SYSTEM_JUNK") ? 0 : junkWrapper.getSize();
                switch (junkWrapper.getType()) {
                    case "APP_JUNK":
                        // Each type string must match its wrapper subclass, or the cast throws
                        // ClassCastException.
                        appCacheList.addAll(((AppJunkWrapper) junkWrapper).caches);
                        break;
                    case "AD_JUNK":
                        adList.addAll(((AdJunkWrapper) junkWrapper).caches);
                        break;
                    case "SYSTEM_JUNK":
                        systemList.add(((SystemJunkWrapper) junkWrapper).appSysCache);
                        break;
                    case "MEMORY_JUNK":
                        memoryJunks.add(((MemoryJunkWrapper) junkWrapper).appMemory);
                        break;
                    case "APK_JUNK":
                        commonFiles.add(((ApkJunkWrapper) junkWrapper).fileCache);
                        break;
                }
            }
        }
        // An app's cache folder on the shared storage is its app cache row's to clean or keep, so
        // the system cache cleaner leaves an app that has one, or whose row the user ignored.
        Set<String> appCachePackages = new HashSet<>();
        // Walks every wrapper, selected or not, so an unselected app cache row still keeps its
        // package out of the system cache clean.
        for (JunkWrapper junkWrapper : junkWrappers) {
            if (junkWrapper.getType().equals("APP_JUNK")) {
                appCachePackages.add(junkWrapper.getPackageName());
            }
        }
        for (IgnoreRule rule : JunkCleanPrefs.getCacheJunkIgnoreApps()) {
            appCachePackages.add(rule.getPackageName());
        }
        // Every entry must be an HSAppSysCache for this cast; for example, a system cache for
        // package p is dropped when an APP_JUNK wrapper for p is in the list.
        systemList.removeIf(cache -> appCachePackages.contains(((HSAppSysCache) cache).getPackageName()));
        // Stats are recorded before any cleaner starts, using the selected size; the system
        // cache cleaner adds what it deleted when it ends.
        JunkCleanPrefs.addTotalCleanedJunkSize(cleanSize);
        JunkCleanPrefs.setLastCleanJunkSize(cleanSize);
        JunkCleanPrefs.setCleanValidInSession(true);
        JunkCleanPrefs.setRealCleanInSession(true);
        JunkCleanPrefs.saveRealCleanTime();
        JunkCleanPrefs.incrementCleanCount();

        // Each cleaner gets its own copy of its list, so the local lists are not shared with it.
        MediaMonitorManager.MediaMonitor.getInstance().clean(new ArrayList(systemList), new JunkCleaner.SysCacheCleanRecorder(), null);
        MediaMonitorManager.MediaMonitor.getInstance().cleanAll(new JunkCleaner.AppSysCacheCleanFailureLogger());
        CleanTaskManager.Manager.getInstance().clean(new ArrayList(appCacheList), new JunkCleaner.AppJunkCleanFailureLogger());
        PathFileCacheScanner.Manager.getInstance().clean(new ArrayList(adList), new JunkCleaner.PathFileCleanFailureLogger());
        CommonFileScanListener.clean(commonFiles);
        // Memory is cleaned only when the memory clean interval has expired and at least one
        // memory entry was selected; the clean time is saved before the cleaner starts.
        if (JunkCleanPrefs.isMemoryCleanExpired() && memoryJunks.size() > 0) {
            JunkCleanPrefs.saveLastCleanedMemoryTime();
            MemoryCleaner.InstanceHolder.getInstance().clean(new ArrayList(memoryJunks), new JunkCleaner.MemoryCleanFailureLogger());
        }
        // setPackage limits delivery of this broadcast to this app's own package.
        Intent intent = new Intent("notification_toggle.ACTION_JUNK_CLEAN_DONE");
        intent.setPackage(AppContext.getContext().getPackageName());
        AppContext.getContext().sendBroadcast(intent);

    }

    /**
     * For 5 MB this gives two theme entries, for 50 MB theme and yellow, for 100 MB theme, yellow
     * and red.
     */
    public static Integer[] getSizeColors(long totalSize) {
        Integer[] sizeColors = new Integer[]{themeColor, themeColor};
        // 70 * 1024 * 1024 is 73,400,320 and fits in an int; the comparison is strict, so exactly
        // 70 MB falls into the yellow band and exactly 10 MB stays theme.
        if (totalSize > 70 * 1024 * 1024) {
            sizeColors = new Integer[]{themeColor, primaryYellow, primaryRed};
        } else if (totalSize > 10 * 1024 * 1024) {
            sizeColors = new Integer[]{themeColor, primaryYellow};
        }
        return sizeColors;
    }

    /**
     * Single-color form of getSizeColors: returns the last color of the matching band, e.g. 20 MB
     * gives yellow.
     */
    public static int getSizeColor(long totalSize) {
        int sizeColor = themeColor;
        if (totalSize > 70 * 1024 * 1024) {
            sizeColor = primaryRed;
        } else if (totalSize > 10 * 1024 * 1024) {
            sizeColor = primaryYellow;
        }
        return sizeColor;
    }
}
