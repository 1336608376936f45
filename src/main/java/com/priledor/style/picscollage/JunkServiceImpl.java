package com.priledor.style.picscollage;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.os.storage.StorageManager;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSApkInfo;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.common.HSAppFilter;
import com.tormerio.device.common.HSAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The junk service's work: finds and deletes junk on this device. Each request runs on the
 * service's own worker thread, one after another, and answers through its listener.
 * <ul>
 * <li>System cache: the cache bytes the system keeps for each installed app that the filter
 * accepts.</li>
 * <li>App junk: under Android/data of the shared storage, the cache folder of an installed app
 * (cache junk) and the whole folder of a package that is no longer installed (residual junk), the
 * same for Android/obb.</li>
 * <li>Path rule (ad junk): folders that ad libraries leave at the top of the shared storage.</li>
 * <li>Common rule: files of the asked extensions and at least the asked size (APK files).</li>
 * </ul>
 */
public final class JunkServiceImpl extends JunkService2.Stub {

    public static final int FAIL_CANCELED = 1;
    public static final int FAIL_EXCEPTION = 2;

    /** Top folders of the shared storage that ad libraries fill with their cache. */
    static final List<String> AD_FOLDER_NAMES = Arrays.asList(".adcache", "adcache", ".ads", "ads_cache",
            ".mobvista700", ".mopub", "inmobi", ".inmobi", ".vungle", "vungle_cache", ".adcolony", "applovin",
            ".chartboost", "unityads", ".unityads");

    /** The folder of an installed app under Android/data that holds only cache. */
    static final String CACHE_FOLDER = "cache";

    private static final int MAX_DEPTH = 8;

    private static volatile JunkServiceImpl instance;

    public static JunkServiceImpl getInstance() {
        if (instance == null) {
            synchronized (JunkServiceImpl.class) {
                if (instance == null) {
                    instance = new JunkServiceImpl();
                }
            }
        }
        return instance;
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Object pauseLock = new Object();
    private volatile boolean scanCanceled;
    private volatile boolean cleanCanceled;
    private volatile boolean commonScanCanceled;
    private volatile boolean pathScanCanceled;
    private boolean scanPaused;
    private boolean cleanPaused;
    private AppInternalSysCacheCleanProcessListener sysCacheCleanListener;

    private JunkServiceImpl() {
    }

    private static Context context() {
        return AppContext.getContext();
    }

    static File storageRoot() {
        return Environment.getExternalStorageDirectory();
    }

    // ---------------------------------------------------------------- app info

    @Override
    public void startAppInfoProcess(final boolean withSize, final HSAppFilter filter, final AppInfoProcessListener listener) {
        scanCanceled = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onStarted();
                    List<HSAppInfo> apps = installedApps(filter);
                    List<HSAppInfo> done = new ArrayList<>();
                    for (HSAppInfo app : apps) {
                        if (scanCanceled) {
                            listener.onFailed(FAIL_CANCELED, "canceled");
                            return;
                        }
                        waitWhilePaused(true);
                        if (withSize) {
                            app.setSize(sysCacheSize(app.getPackageName()));
                        }
                        done.add(app);
                        listener.onProgressUpdated(done.size(), apps.size(), app);
                    }
                    listener.onSucceeded(done);
                } catch (RemoteException e) {
                    Logger.error("startAppInfoProcess: " + e);
                }
            }
        });
    }

    /**
     * The installed apps the filter accepts (all of them with a null filter), each with its label
     * and flags.
     */
    static List<HSAppInfo> installedApps(HSAppFilter filter) {
        PackageManager pm = context().getPackageManager();
        List<HSAppInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            CharSequence label = pm.getApplicationLabel(info);
            HSAppInfo app = new HSAppInfo(info.packageName, 0, label == null ? null : label.toString());
            app.setApplicationInfoFlag(info.flags);
            app.setIsSysApp((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            app.setIsLaunchable(pm.getLaunchIntentForPackage(info.packageName) != null);
            app.setUid(info.uid);
            app.setPublicSourceDir(info.publicSourceDir);
            if (filter == null || filter.accepts(app)) {
                apps.add(app);
            }
        }
        return apps;
    }

    // ---------------------------------------------------------------- system cache

    /** Cache bytes the system counts for the package; 0 where it can't be read. */
    static long sysCacheSize(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0;
        }
        try {
            StorageStatsManager stats = (StorageStatsManager) context().getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageStats storageStats = stats.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
            return storageStats.getCacheBytes();
        } catch (Exception e) {
            // No usage access, or the package went away.
            return 0;
        }
    }

    private void runSysCacheScan(final HSAppFilter filter, final AppSysCacheListener listener) {
        scanCanceled = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onStarted();
                    List<HSAppInfo> apps = installedApps(filter);
                    List<HSAppSysCache> caches = new ArrayList<>();
                    long total = 0;
                    int processed = 0;
                    for (HSAppInfo app : apps) {
                        if (scanCanceled) {
                            listener.onFailed(FAIL_CANCELED, "canceled");
                            return;
                        }
                        waitWhilePaused(true);
                        processed++;
                        HSAppSysCache cache = new HSAppSysCache(app.getPackageName(), app.getAppName(), sysCacheSize(app.getPackageName()));
                        listener.onProgressUpdated(processed, apps.size(), cache);
                        if (cache.getSize() > 0) {
                            caches.add(cache);
                            total += cache.getSize();
                        }
                    }
                    listener.onSucceeded(caches, total);
                } catch (RemoteException e) {
                    Logger.error("scanAppSysCache: " + e);
                }
            }
        });
    }

    @Override
    public void scanAppSysCache(boolean withSystemApps, HSAppFilter filter, AppSysCacheListener listener) {
        runSysCacheScan(filter(filter, withSystemApps), listener);
    }

    @Override
    public void scanAppSysCacheForClean(boolean withSystemApps, HSAppFilter filter, AppSysCacheListener listener) {
        // Scans, then ends the clean pass that the registered process listener hears. Other apps'
        // internal caches are out of an app's reach, and the caches the user chose are cleaned
        // through cleanAppSysCache, so this pass deletes nothing the user did not choose.
        runSysCacheScan(filter(filter, withSystemApps), listener);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                cleanSysCaches(new ArrayList<HSAppSysCache>(), null);
            }
        });
    }

    private static HSAppFilter filter(HSAppFilter filter, boolean withSystemApps) {
        if (filter == null) {
            filter = new HSAppFilter();
        }
        return withSystemApps ? filter.includeSystemApps() : filter;
    }

    @Override
    public void registerSysCacheListener(AppInternalSysCacheCleanProcessListener listener) {
        sysCacheCleanListener = listener;
    }

    @Override
    public void cleanAppSysCache(final List<HSAppSysCache> caches, final AppSysCacheListener listener) {
        cleanCanceled = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                cleanSysCaches(caches, listener);
            }
        });
    }

    /**
     * An app may empty only the caches it can reach: its own cache folders, and each package's
     * cache folder on the shared storage. Counts what was deleted.
     */
    private void cleanSysCaches(List<HSAppSysCache> caches, AppSysCacheListener listener) {
        AppInternalSysCacheCleanProcessListener processListener = sysCacheCleanListener;
        try {
            if (listener != null) {
                listener.onStarted();
            }
            if (processListener != null) {
                processListener.onStarted();
            }
            List<HSAppSysCache> cleaned = new ArrayList<>();
            long total = 0;
            for (HSAppSysCache cache : caches) {
                if (cleanCanceled) {
                    if (listener != null) {
                        listener.onFailed(FAIL_CANCELED, "canceled");
                    }
                    return;
                }
                waitWhilePaused(false);
                String packageName = cache.getPackageName();
                if (packageName.equals(context().getPackageName())) {
                    total += deleteChildren(context().getCacheDir()) + deleteChildren(context().getExternalCacheDir());
                } else {
                    total += deleteChildren(new File(storageRoot(), "Android/data/" + packageName + "/" + CACHE_FOLDER));
                }
                cleaned.add(cache);
                if (listener != null) {
                    listener.onProgressUpdated(cleaned.size(), caches.size(), cache);
                }
                if (processListener != null) {
                    processListener.onProgressUpdated(cleaned.size(), caches.size(), cache);
                }
            }
            if (listener != null) {
                listener.onSucceeded(cleaned, total);
            }
            if (processListener != null) {
                processListener.onSucceeded(cleaned, total);
            }
        } catch (RemoteException e) {
            Logger.error("cleanAppSysCache: " + e);
        }
    }

    // ---------------------------------------------------------------- app junk

    /**
     * Cache junk and residual junk found under Android/data and Android/obb. This app's own folder
     * is never junk.
     */
    static List<HSAppJunkCache> findAppJunk() {
        PackageManager pm = context().getPackageManager();
        List<HSAppJunkCache> junk = new ArrayList<>();
        for (String area : new String[]{"Android/data", "Android/obb"}) {
            File[] dirs = new File(storageRoot(), area).listFiles();
            if (dirs == null) {
                continue;
            }
            Arrays.sort(dirs);
            for (File dir : dirs) {
                String packageName = dir.getName();
                if (!dir.isDirectory() || packageName.equals(context().getPackageName())) {
                    continue;
                }
                String appName = null;
                try {
                    appName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    // Not installed: the whole folder is left over.
                }
                if (appName != null) {
                    File cacheDir = new File(dir, CACHE_FOLDER);
                    if (cacheDir.isDirectory()) {
                        HSAppJunkCache cache = new HSAppJunkCache(packageName, appName, sizeOf(cacheDir), cacheDir.getPath(), CACHE_FOLDER);
                        cache.setInstalled(true);
                        junk.add(cache);
                    }
                } else {
                    HSAppJunkCache cache = new HSAppJunkCache(packageName, packageName, sizeOf(dir), dir.getPath(), area);
                    cache.setInstalled(false);
                    junk.add(cache);
                }
            }
        }
        return junk;
    }

    @Override
    public void scanAppJunkCache(boolean unused, final AppJunkCacheScanListener listener) {
        scanCanceled = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onStarted();
                    List<HSAppJunkCache> found = new ArrayList<>();
                    long total = 0;
                    for (HSAppJunkCache cache : findAppJunk()) {
                        if (scanCanceled) {
                            listener.onFailed(FAIL_CANCELED, "canceled");
                            return;
                        }
                        waitWhilePaused(true);
                        found.add(cache);
                        total += cache.getSize();
                        listener.onProgressUpdated(found.size(), cache);
                    }
                    listener.onSucceeded(found, total);
                } catch (RemoteException e) {
                    Logger.error("scanAppJunkCache: " + e);
                }
            }
        });
    }

    @Override
    public void cleanAppJunkCache(final List<HSAppJunkCache> caches, final AppJunkCacheCleanListener listener) {
        cleanCanceled = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onStarted();
                    List<HSAppJunkCache> cleaned = new ArrayList<>();
                    long total = 0;
                    for (HSAppJunkCache cache : caches) {
                        if (cleanCanceled) {
                            listener.onFailed(FAIL_CANCELED, "canceled");
                            return;
                        }
                        waitWhilePaused(false);
                        File dir = new File(cache.cacheDir);
                        if (cache.installed) {
                            // An installed app keeps its cache folder, emptied.
                            deleteChildren(dir);
                        } else {
                            delete(dir);
                        }
                        cleaned.add(cache);
                        total += cache.getSize();
                        listener.onProgressUpdated(cleaned.size(), caches.size(), cache);
                    }
                    listener.onSucceeded(cleaned, total);
                } catch (RemoteException e) {
                    Logger.error("cleanAppJunkCache: " + e);
                }
            }
        });
    }

    // ---------------------------------------------------------------- common files

    /**
     * Files under the shared storage, outside the folders the app-junk and ad-junk rules cover,
     * whose extension is one of the asked ones (any case) and whose size is at least minSize. An
     * .apk file gets what its package holds.
     */
    static List<HSCommonFileCache> findCommonFiles(List<String> extensions, long minSize) {
        List<String> lower = new ArrayList<>();
        for (String extension : extensions) {
            lower.add(extension.toLowerCase(Locale.ENGLISH));
        }
        List<HSCommonFileCache> found = new ArrayList<>();
        collectFiles(storageRoot(), lower, minSize, 0, found);
        return found;
    }

    private static void collectFiles(File dir, List<String> extensions, long minSize, int depth, List<HSCommonFileCache> found) {
        File[] children = dir.listFiles();
        if (children == null || depth > MAX_DEPTH) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            // Android/ (app junk) and the ad libraries' folders (ad junk) are the other rules'.
            if (depth == 0 && (child.getName().equals("Android") || AD_FOLDER_NAMES.contains(child.getName().toLowerCase(Locale.ENGLISH)))) {
                continue;
            }
            if (child.isDirectory()) {
                collectFiles(child, extensions, minSize, depth + 1, found);
            } else {
                HSCommonFileCache cache = new HSCommonFileCache(child);
                if (extensions.contains(cache.extension) && cache.size >= minSize) {
                    if (cache.hasExtension("apk")) {
                        cache.apkInfo = HSApkInfo.read(context(), child.getPath());
                    }
                    found.add(cache);
                }
            }
        }
    }

    @Override
    public void scanCommonFileCache(boolean unused, final List<String> extensions, final long minSize, final CommonFileCacheScanListener listener) {
        commonScanCanceled = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onStarted();
                    List<HSCommonFileCache> found = new ArrayList<>();
                    long total = 0;
                    for (HSCommonFileCache cache : findCommonFiles(extensions, minSize)) {
                        if (commonScanCanceled) {
                            listener.onFailed(FAIL_CANCELED, "canceled");
                            return;
                        }
                        waitWhilePaused(true);
                        found.add(cache);
                        total += cache.size;
                        listener.onProgressUpdated(found.size(), cache);
                    }
                    listener.onSucceeded(found, total);
                } catch (RemoteException e) {
                    Logger.error("scanCommonFileCache: " + e);
                }
            }
        });
    }

    @Override
    public void cleanCommonFileCache(final List<HSCommonFileCache> caches, final CommonFileCacheCleanListener listener) {
        cleanCanceled = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onStarted();
                    List<HSCommonFileCache> cleaned = new ArrayList<>();
                    long total = 0;
                    for (HSCommonFileCache cache : caches) {
                        if (cleanCanceled) {
                            listener.onFailed(FAIL_CANCELED, "canceled");
                            return;
                        }
                        waitWhilePaused(false);
                        delete(new File(cache.path));
                        cleaned.add(cache);
                        total += cache.size;
                        listener.onProgressUpdated(cleaned.size(), caches.size(), cache);
                    }
                    listener.onSucceeded(cleaned, total);
                } catch (RemoteException e) {
                    Logger.error("cleanCommonFileCache: " + e);
                }
            }
        });
    }

    // ---------------------------------------------------------------- path rule (ad junk)

    /** Top folders of the shared storage whose name is an ad library's cache folder. */
    static List<HSPathFileCache> findPathFiles() {
        List<HSPathFileCache> found = new ArrayList<>();
        File[] children = storageRoot().listFiles();
        if (children == null) {
            return found;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory() && AD_FOLDER_NAMES.contains(child.getName().toLowerCase(Locale.ENGLISH))) {
                found.add(new HSPathFileCache(sizeOf(child), child.getPath(), child.getName()));
            }
        }
        return found;
    }

    @Override
    public void scanPathFileCache(boolean unused, final PathFileCacheScanListener listener) {
        pathScanCanceled = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onStarted();
                    List<HSPathFileCache> found = new ArrayList<>();
                    long total = 0;
                    for (HSPathFileCache cache : findPathFiles()) {
                        if (pathScanCanceled) {
                            listener.onFailed(FAIL_CANCELED, "canceled");
                            return;
                        }
                        waitWhilePaused(true);
                        found.add(cache);
                        total += cache.size;
                        listener.onProgressUpdated(found.size(), cache);
                    }
                    listener.onSucceeded(found, total);
                } catch (RemoteException e) {
                    Logger.error("scanPathFileCache: " + e);
                }
            }
        });
    }

    @Override
    public void cleanPathFileCache(final List<HSPathFileCache> caches, final PathFileCacheCleanListener listener) {
        cleanCanceled = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onStarted();
                    List<HSPathFileCache> cleaned = new ArrayList<>();
                    long total = 0;
                    for (HSPathFileCache cache : caches) {
                        if (cleanCanceled) {
                            listener.onFailed(FAIL_CANCELED, "canceled");
                            return;
                        }
                        waitWhilePaused(false);
                        delete(new File(cache.path));
                        cleaned.add(cache);
                        total += cache.size;
                        listener.onProgressUpdated(cleaned.size(), caches.size(), cache);
                    }
                    listener.onSucceeded(cleaned, total);
                } catch (RemoteException e) {
                    Logger.error("cleanPathFileCache: " + e);
                }
            }
        });
    }

    // ---------------------------------------------------------------- control

    @Override
    public void stopAll() {
        scanCanceled = true;
        cleanCanceled = true;
        commonScanCanceled = true;
        pathScanCanceled = true;
        resumeScan();
        resumeClean();
    }

    @Override
    public void pauseScan() {
        synchronized (pauseLock) {
            scanPaused = true;
        }
    }

    @Override
    public void resumeScan() {
        synchronized (pauseLock) {
            scanPaused = false;
            pauseLock.notifyAll();
        }
    }

    @Override
    public void pauseClean() {
        synchronized (pauseLock) {
            cleanPaused = true;
        }
    }

    @Override
    public void resumeClean() {
        synchronized (pauseLock) {
            cleanPaused = false;
            pauseLock.notifyAll();
        }
    }

    @Override
    public void pauseScanning() {
        pauseScan();
    }

    @Override
    public void resumeScanning() {
        resumeScan();
    }

    @Override
    public void cancelScan() {
        scanCanceled = true;
        resumeScan();
    }

    @Override
    public void cancelClean() {
        cleanCanceled = true;
        resumeClean();
    }

    @Override
    public void cancelCommonScan() {
        commonScanCanceled = true;
        resumeScan();
    }

    @Override
    public void cancelPathScan() {
        pathScanCanceled = true;
        resumeScan();
    }

    @Override
    public void removeListener(IBinder binder) {
        if (sysCacheCleanListener != null && sysCacheCleanListener.asBinder() == binder) {
            sysCacheCleanListener = null;
        }
    }

    private void waitWhilePaused(boolean scan) {
        synchronized (pauseLock) {
            while (scan ? scanPaused : cleanPaused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    // ---------------------------------------------------------------- files

    static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** Deletes what the folder holds; answers the bytes of the files deleted. */
    static long deleteChildren(File dir) {
        long deleted = 0;
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleted += delete(child);
            }
        }
        return deleted;
    }

    static long delete(File file) {
        if (file.isDirectory()) {
            long deleted = deleteChildren(file);
            file.delete();
            return deleted;
        }
        long length = file.length();
        return file.delete() ? length : 0;
    }
}
