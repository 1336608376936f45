package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.service.JunkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The junk service, reached through its binder the way the app's clients reach it, scans the
 * shared storage of the device set up here and deletes what is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkServiceTest {

    private File root;
    private JunkService2 service;

    @Before
    public void setUp() throws IOException {
        AppContext.context = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.installed.app";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        write("Android/data/com.installed.app/cache/a.bin", 3000);
        write("Android/data/com.installed.app/files/keep.bin", 100);
        write("Android/data/com.gone.app/files/x.bin", 5000);
        write(".adcache/ad.tmp", 700);
        write("Music/song.mp3", 900);
        write("Download/old.apk", 400);
        write("Download/photo.jpg", 400);

        service = JunkService2.Stub.asInterface(Robolectric.setupService(JunkService.class).onBind(new Intent()));
    }

    private void write(String path, int size) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /** Collects one request's answer, which comes on the service's worker thread. */
    static class Answer<T> {
        final CountDownLatch done = new CountDownLatch(1);
        final List<T> items = new ArrayList<>();
        long totalSize;
        int failCode;

        Answer<T> await() throws InterruptedException {
            assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
            return this;
        }

        void succeed(List<T> list, long size) {
            items.addAll(list);
            totalSize = size;
            done.countDown();
        }

        void fail(int code) {
            failCode = code;
            done.countDown();
        }
    }

    private Answer<HSAppJunkCache> scanAppJunk() throws Exception {
        final Answer<HSAppJunkCache> answer = new Answer<>();
        service.scanAppJunkCache(false, new AppJunkCacheScanListener.Stub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int processedCount, HSAppJunkCache item) {
            }

            @Override
            public void onSucceeded(List<HSAppJunkCache> items, long totalSize) {
                answer.succeed(items, totalSize);
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                answer.fail(failCode);
            }
        });
        return answer.await();
    }

    @Test
    public void scanFindsCacheOfInstalledAppsAndResidualOfRemovedOnes_cleanDeletesThem() throws Exception {
        Answer<HSAppJunkCache> scan = scanAppJunk();

        // The installed app's cache folder is cache junk; its other files are not junk. The
        // removed app's whole folder is residual junk.
        assertEquals(2, scan.items.size());
        HSAppJunkCache cache = scan.items.get(1);
        assertEquals("com.installed.app", cache.getPackageName());
        assertTrue(cache.installed);
        assertEquals("cache", cache.cacheName);
        assertEquals(3000, cache.getSize());
        HSAppJunkCache residual = scan.items.get(0);
        assertEquals("com.gone.app", residual.getPackageName());
        assertFalse(residual.installed);
        assertEquals(5000, residual.getSize());
        assertEquals(8000, scan.totalSize);

        final Answer<HSAppJunkCache> clean = new Answer<>();
        service.cleanAppJunkCache(Arrays.asList(cache, residual), new AppJunkCacheCleanListener.Stub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int processedCount, int totalCount, HSAppJunkCache item) {
            }

            @Override
            public void onSucceeded(List<HSAppJunkCache> items, long totalSize) {
                clean.succeed(items, totalSize);
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                clean.fail(failCode);
            }
        });
        assertEquals(8000, clean.await().totalSize);
        // The installed app keeps its (now empty) cache folder and its own files.
        assertTrue(new File(root, "Android/data/com.installed.app/cache").isDirectory());
        assertFalse(new File(root, "Android/data/com.installed.app/cache/a.bin").exists());
        assertTrue(new File(root, "Android/data/com.installed.app/files/keep.bin").exists());
        assertFalse(new File(root, "Android/data/com.gone.app").exists());
        // What is left is the installed app's empty cache folder.
        assertEquals(0, scanAppJunk().totalSize);
    }

    @Test
    public void theCleanAllPassLeavesTheCachesNobodyChose() throws Exception {
        StorageStats stats = ReflectionHelpers.callConstructor(StorageStats.class);
        ReflectionHelpers.setField(stats, "cacheBytes", 3000L);
        shadowOf((StorageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, "com.installed.app", Process.myUserHandle(), stats);
        final Answer<HSAppSysCache> clean = new Answer<>();
        service.registerSysCacheListener(new AppInternalSysCacheCleanProcessListener.Stub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int processedCount, int totalCount, HSAppSysCache item) {
            }

            @Override
            public void onSucceeded(List<HSAppSysCache> items, long totalSize) {
                clean.succeed(items, totalSize);
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                clean.fail(failCode);
            }
        });
        service.scanAppSysCacheForClean(false, null, new AppSysCacheListener.Stub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int processedCount, int totalCount, HSAppSysCache item) {
            }

            @Override
            public void onSucceeded(List<HSAppSysCache> items, long totalSize) {
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
            }
        });

        assertEquals(0, clean.await().items.size());
        assertTrue(new File(root, "Android/data/com.installed.app/cache/a.bin").exists());
    }

    @Test
    public void adJunkIsOnlyAnAdLibraryFolder() throws Exception {
        final Answer<HSPathFileCache> scan = new Answer<>();
        service.scanPathFileCache(false, new PathFileCacheScanListener.Stub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int processedCount, HSPathFileCache item) {
            }

            @Override
            public void onSucceeded(List<HSPathFileCache> items, long totalSize) {
                scan.succeed(items, totalSize);
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                scan.fail(failCode);
            }
        });
        scan.await();
        assertEquals(1, scan.items.size());
        assertEquals(".adcache", scan.items.get(0).name);
        assertEquals(700, scan.totalSize);
    }

    @Test
    public void commonFilesMatchExtensionAndMinimumSize_unreadableApkHasNoPackage() throws Exception {
        final Answer<HSCommonFileCache> scan = new Answer<>();
        service.scanCommonFileCache(false, Collections.singletonList("APK"), 400, new CommonFileCacheScanListener.Stub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int processedCount, HSCommonFileCache item) {
            }

            @Override
            public void onSucceeded(List<HSCommonFileCache> items, long totalSize) {
                scan.succeed(items, totalSize);
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                scan.fail(failCode);
            }
        });
        scan.await();
        assertEquals(1, scan.items.size());
        assertEquals("old.apk", scan.items.get(0).name);
        assertNull(scan.items.get(0).apkInfo);

        final Answer<HSCommonFileCache> tooBig = new Answer<>();
        service.scanCommonFileCache(false, Collections.singletonList("apk"), 401, new CommonFileCacheScanListener.Stub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int processedCount, HSCommonFileCache item) {
            }

            @Override
            public void onSucceeded(List<HSCommonFileCache> items, long totalSize) {
                tooBig.succeed(items, totalSize);
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                tooBig.fail(failCode);
            }
        });
        assertTrue(tooBig.await().items.isEmpty());
    }

    @Test
    public void canceledScanFails() throws Exception {
        service.pauseScan();
        final Answer<HSAppJunkCache> scan = new Answer<>();
        service.scanAppJunkCache(false, new AppJunkCacheScanListener.Stub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int processedCount, HSAppJunkCache item) {
            }

            @Override
            public void onSucceeded(List<HSAppJunkCache> items, long totalSize) {
                scan.succeed(items, totalSize);
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                scan.fail(failCode);
            }
        });
        service.cancelScan();
        assertEquals(JunkServiceImpl.FAIL_CANCELED, scan.await().failCode);
        assertTrue(scan.items.isEmpty());
    }
}
