package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;

import com.tormerio.device.clean.junk.service.JunkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The junk scan the junk clean screen starts: system cache, app junk and ad junk found on the
 * device set up here, less what the ignore lists hold and what is too small to count.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkScanManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** An installed app whose cache the system counts (the system's own answer on a device). */
    static void install(String packageName, long cacheBytes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        Constructor<StorageStats> constructor = StorageStats.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        StorageStats stats = constructor.newInstance();
        Field cache = StorageStats.class.getDeclaredField("cacheBytes");
        cache.setAccessible(true);
        cache.setLong(stats, cacheBytes);
        StorageStatsManager manager = (StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE);
        shadowOf(manager).addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }

    static File write(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void scanCountsJunkByKindLessIgnoredAndSmallEntries() throws Exception {
        AppContext.context = app;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, JunkService.class),
                new ComponentName(app, JunkService.class), JunkServiceImpl.getInstance());
        install("com.big.app", 20000);
        install("com.small.app", 13 * 1024);
        write("Android/data/com.big.app/cache/a.bin", 3000);
        write("Android/data/com.gone.app/files/x.bin", 5000);
        write("Android/data/com.ignored.gone/files/y.bin", 7000);
        write(".adcache/ad.tmp", 700);
        write(".mopub/m.tmp", 300);
        JunkCleanPrefs.addResidualJunkIgnoreApp(new StringPair("com.ignored.gone", "Ignored"));
        JunkCleanPrefs.addAdJunkIgnore(".mopub");
        // An earlier scan's result (a singleton's) would be handed out instead of a new scan.
        JunkScanManager.getInstance().scanResult.clear();
        // Memory was cleaned just now, so the memory part counts as done without a scan.
        JunkCleanPrefs.saveLastCleanedMemoryTime();

        final JunkCacheState[] result = new JunkCacheState[1];
        JunkScanManager.getInstance().addListener(new JunkScanManager.ScanListener() {
            @Override
            public void onStateChanged(JunkScanManager.ScanState state) {
            }

            @Override
            public void onResultChanged(JunkCacheState cacheState) {
                result[0] = cacheState;
            }
        });
        for (int i = 0; i < 200 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("scan did not finish", result[0]);

        // A system cache of 13 KB or less does not count.
        assertEquals(1, result[0].appSysCaches.size());
        assertEquals("com.big.app", result[0].appSysCaches.get(0).getPackageName());
        // The ignored residual folder and the ignored ad folder are left out.
        assertEquals(2, result[0].appJunkCaches.size());
        assertEquals(1, result[0].pathFileCaches.size());
        JunkScanManager.ScanState state = result[0].getResult();
        assertEquals(20000, state.systemJunkSize);
        assertEquals(3000, state.cacheJunkSize);
        assertEquals(5000, state.residualJunkSize);
        assertEquals(700, state.adJunkSize);
        assertEquals(20000 + 8000 + 700, state.getTotalSize());
    }
}
