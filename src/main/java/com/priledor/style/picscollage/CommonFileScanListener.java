package com.priledor.style.picscollage;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;

import java.util.Arrays;
import java.util.List;

/**
 * The junk service's common-rule scan for the junk scan: APK and temp files on the shared storage
 * count as system junk (the detail page lists them under it). The service answers requests one
 * after another and posts back in order, so this scan, sent before the system cache scan, has
 * reported by the time that scan finishes the system part.
 */
final class CommonFileScanListener extends CommonFileCacheScanListener.Stub implements JunkServiceClient.Request {
    static final List<String> EXTENSIONS = Arrays.asList("apk", "tmp");

    private final JunkScanManager manager;

    CommonFileScanListener(JunkScanManager manager) {
        this.manager = manager;
    }

    @Override
    public void run(JunkService2 service) throws Exception {
        service.scanCommonFileCache(false, EXTENSIONS, 0, this);
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onProgressUpdated(int processedCount, final HSCommonFileCache cache) {
        JunkServiceClient.post(new Runnable() {
            @Override
            public void run() {
                // Zero-size files are neither listed nor counted.
                if (manager.scanning && cache.size > 0) {
                    manager.scanState.packageName = cache.path;
                    manager.scanState.systemJunkSize += cache.size;
                    manager.scanResult.commonFileCaches.add(cache);
                }
            }
        });
    }

    @Override
    public void onSucceeded(List<HSCommonFileCache> caches, long totalSize) {
    }

    @Override
    public void onFailed(int failCode, String failMsg) {
        Logger.error("Sweeper", "HSCommonFileCache Scan Failed, failCode:" + failCode + ", failMsg:" + failMsg);
    }

    /** Deletes the chosen APK and temp files. */
    static void clean(final List<HSCommonFileCache> caches) {
        final CommonFileCacheCleanListener.Stub callback = new CommonFileCacheCleanListener.Stub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(int processedCount, int totalCount, HSCommonFileCache item) {
            }

            @Override
            public void onSucceeded(List<HSCommonFileCache> items, long totalSize) {
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                Logger.error("Sweeper", "HSCommonFileCache Clean Failed, failCode:" + failCode + ", failMsg:" + failMsg);
            }
        };
        JunkServiceClient.send(new JunkServiceClient.Request() {
            @Override
            public void run(JunkService2 service) throws Exception {
                service.cleanCommonFileCache(caches, callback);
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                Logger.error("Sweeper", "HSCommonFileCache Clean Failed, failCode:" + failCode + ", failMsg:" + failMsg);
            }
        });
    }
}
