/*
 * Keeps the list of installed launchable apps and the user's quick apps, which are at most three
 * package names saved as a JSON array string. The singleton is created eagerly and starts a
 * background task. That task loads the saved names, rebuilds allApps from a snapshot of installed
 * packages, then sets initialized. getQuickApps turns the names into AppInfo objects and drops
 * names that no longer load. removeQuickApp and saveQuickApps write the list back under the same
 * key the startup task reads.
 */
package com.priledor.style.picscollage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 快捷应用管理类
 */
public final class QuickAppManager {
    private static QuickAppManager instance = new QuickAppManager();
    /**
     * Volatile and set last by the startup task, so a thread that reads true also sees the allApps
     * that task built.
     */
    public volatile boolean initialized = false;
    public List<com.priledor.style.picscollage.AppInfo> allApps = new ArrayList<>();// 所有可启动的应用
    /** 所有已经处理过的应用的 package name */
    private List<String> seenPackages = new ArrayList<>();
    private List<String> pendingPackages = new ArrayList<>();
    /**
     * Package names in display order; the list also serves as the lock for the startup load and
     * for getQuickApps.
     */
    public List<String> quickAppPackages = new ArrayList<>();
    PackageManager packageManager = AppContext.getInstance().getPackageManager();

    private QuickAppManager() {
        MainThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (SettingsStore.getInstance().contains("pref_key_string_quick_launch_apps")) {
                    JSONArray jsonArray = null;
                    try {
                        String quickAppString = SettingsStore.getInstance().getString(
                                "pref_key_string_quick_launch_apps","");

                        // An unparsable stored string leaves jsonArray null, so quickAppPackages
                        // keeps its current contents.
                        jsonArray = new JSONArray(quickAppString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    synchronized (quickAppPackages) {
                    if (jsonArray != null && jsonArray.length() > 0) {
                        quickAppPackages.clear();
                        Logger.info("init ql size == " + jsonArray.length());

                        // Only the first three stored entries are read. An entry that fails to
                        // read is skipped and still uses up a slot, leaving fewer than three
                        // names.
                        final int SIZE = Math.min(jsonArray.length(), 3);
                        for (int i = 0; i < SIZE; i++) {
                            try {
                                quickAppPackages.add(jsonArray.getString(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Logger.info("init quickapp from pref size == " + quickAppPackages.size());
                    }
                    }
                }

                List<PackageInfo> packageInfoList;

                InstalledPackages installedPackages = InstalledPackages.getInstance();
                // Works on a copy of the installed list; when no installed list is available,
                // allApps ends up empty.
                packageInfoList = installedPackages.installedPackages != null
                        ? new ArrayList<>(installedPackages.installedPackages)
                        : Collections.<PackageInfo> emptyList();

                allApps.clear();
                seenPackages.clear();

                for (PackageInfo packageinfo : packageInfoList) {
                    // Each package is added at most once, and only if it has a launch intent.
                    if (isLaunchable(packageinfo.packageName, packageManager)
                            && !seenPackages.contains(packageinfo.packageName)) {
                        com.priledor.style.picscollage.AppInfo appInfo = new com.priledor.style.picscollage.AppInfo(packageinfo.applicationInfo, false);
                        allApps.add(appInfo);
                        seenPackages.add(packageinfo.packageName);
                    }
                }
                initialized = true;
            }
        });
    }

    public static QuickAppManager getInstance() {
        return instance;
    }

    /**
     * 获取快捷应用
     * @return AppInfo
     */
    public final List<com.priledor.style.picscollage.AppInfo> getQuickApps() {
        synchronized (quickAppPackages) {

        // On the first call ever, an empty list is filled with the configured default favorites.
        // The flag is then cleared, so the defaults are never applied again, even if the list
        // later becomes empty.
        if (isFirstLaunch()) {

            // 尚未初始化
            if(quickAppPackages.isEmpty()){
                List<String> configDefault = ConfigManager.getStringList("Application", "AssistiveKey", "Apps", "DefaultFavoriteApps");

                quickAppPackages.addAll(configDefault);
            }
            SettingsStore.getInstance().putBoolean("quick_app_first_launch", false);
        }

        // Returns new AppInfo objects marked selected. loadQuickApps rewrites quickAppPackages in
        // place, but the result is not saved here.
        return loadQuickApps(quickAppPackages);
        }
    }

    private static boolean isFirstLaunch() {
        return SettingsStore.getInstance().getBoolean("quick_app_first_launch", true);
    }

    /**
     * 加载快捷应用
     * @param quickAppList 快捷应用的 package name 列表
     * @return 加载进来的快捷应用列表
     */
    private List<com.priledor.style.picscollage.AppInfo> loadQuickApps(List<String> quickAppList) {

        // The "package:" prefix makes loadAppsFromPackageList take its launch-intent path for each
        // name.
        List<com.priledor.style.picscollage.AppInfo> quickApps = new ArrayList<>();

        if (null != quickAppList && quickAppList.size() > 0) {
            ArrayList<ApplicationInfo> applicationInfoList = new ArrayList<>();

            List<String> quickAppPackageNameList = new ArrayList<>(quickAppList.size());

            for (String item : quickAppList) {
                quickAppPackageNameList.add("package:" + item);
            }

            // 根据 Package Name 列表加载 Application Info
            AppLauncherUtils.loadAppsFromPackageList(AppContext.getInstance(), applicationInfoList, quickAppPackageNameList);

            if (applicationInfoList.size() > 0) {
                // 不允许超过3个
                for (ApplicationInfo applicationInfo : applicationInfoList) {

                    // Stops at three apps. Each app must still have a launch intent and be in the
                    // requested list.
                    if (quickApps.size() < 3) {

                        if (isLaunchable(applicationInfo.packageName, packageManager) && quickAppList.contains(applicationInfo.packageName)) {
                            com.priledor.style.picscollage.AppInfo appInfo = new com.priledor.style.picscollage.AppInfo(applicationInfo, true);
                            quickApps.add(appInfo);
                        }
                    } else {
                        break;
                    }
                }
            }

            // Replaces the input list with the names actually loaded, in the same order. For
            // example, [a, b, c, d] with b uninstalled becomes [a, c, d], and four valid names
            // become the first three.
            quickAppList.clear();

            if(quickApps.size() > 0) {
                for (com.priledor.style.picscollage.AppInfo appInfo : quickApps){
                    quickAppList.add(appInfo.packageName);
                }
            }

        }
        return quickApps;
    }

    public final com.priledor.style.picscollage.AppInfo getQuickApp(String pkg) {

        // Returns null unless the package's launch intent resolves to that same package.
        ApplicationInfo info = AppLauncherUtils.findApplicationInfo(AppContext.getInstance(), pkg);

        if (info != null && isLaunchable(info.packageName, packageManager) && TextUtils.equals(info.packageName, pkg)) {
            return new com.priledor.style.picscollage.AppInfo(info, true);
        }
        return null;
    }

    /**
     * 根据 package name 和 packageManager 判断应用是否可以启动
     * @return true 可以启动， false 不可以启动
     */
    private static boolean isLaunchable(String packageName, PackageManager pm) {
        return pm.getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Removes only the first occurrence of pkg and saves the list right away; when pkg is absent,
     * returns false without saving.
     */
    public final boolean removeQuickApp(String pkg) {
        if (quickAppPackages.contains(pkg)) {
            quickAppPackages.remove(pkg);
            saveQuickApps();
            return true;
        }
        return false;
    }

    /**
     * Saves every name currently in the list, including any that getQuickApps has not yet pruned.
     */
    public final void saveQuickApps() {
        JSONArray jsonArray = new JSONArray();

        for (String item : quickAppPackages) {
            jsonArray.put(item);
        }
        PrefUtils.saveString("pref_key_string_quick_launch_apps", jsonArray.toString());
    }
}
