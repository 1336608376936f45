package com.priledor.style.picscollage;

import android.os.RemoteException;
import android.os.Handler;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.common.HSAppFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the junk service for the apps' system caches. One scan runs for all the listeners
 * added while it runs; each hears it on the main thread. The last listener to leave cancels it.
 */
public final class MediaMonitorManager {

    /** Hears a system cache scan. */
    public interface AppSysCacheCleanListener {
        void onCacheScanStart();

        void onCacheItemScanned(int progress, int max, HSAppSysCache appSysCache);

        void onCacheScanFinished(List<HSAppSysCache> caches, long totalSize);

        void onCacheScanError(int errCode, String details);
    }

    /** Hears the clean of chosen system caches. */
    public interface SysCacheCleanListener {
        void onStarted();

        void onProgress(int cleanedCount, int totalCount, HSAppSysCache appSysCache);

        void onSucceeded(List<HSAppSysCache> caches, long totalSize);

        void onFailed(int failCode, String failMsg);
    }

    /** Hears the clean of every app's system cache. */
    public interface AppSysCacheCleanObserver {
        void onStarted();

        void onFinished();

        void onFailed(int failCode, String failMsg);
    }

    public static final class MediaMonitor {
        private static final MediaMonitorManager instance = new MediaMonitorManager();

        public static MediaMonitorManager getInstance() {
            return instance;
        }
    }

    private final List<AppSysCacheCleanListener> listeners = new ArrayList<>();
    private boolean scanning;
    private HSAppFilter appFilter = new HSAppFilter();

    private MediaMonitorManager() {
    }

    public void setAppFilter(HSAppFilter appFilter) {
        this.appFilter = appFilter == null ? new HSAppFilter() : appFilter;
    }

    public void addListener(AppSysCacheCleanListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (!scanning) {
            scanning = true;
            startScan();
        }
    }

    public void removeListener(AppSysCacheCleanListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty() && scanning) {
            scanning = false;
            JunkServiceClient.send(new JunkServiceClient.Request() {
                @Override
                public void run(JunkService2 service) throws Exception {
                    service.cancelScan();
                }

                @Override
                public void onFailed(int failCode, String failMsg) {
                }
            });
        }
    }

    private void startScan() {
        final HSAppFilter filter = appFilter;
        final AppSysCacheListener.Stub callback = new AppSysCacheListener.Stub() {
            @Override
            public void onStarted() {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AppSysCacheCleanListener listener : new ArrayList<>(listeners)) {
                            listener.onCacheScanStart();
                        }
                    }
                });
            }

            @Override
            public void onProgressUpdated(final int processedCount, final int totalCount, final HSAppSysCache item) {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AppSysCacheCleanListener listener : new ArrayList<>(listeners)) {
                            listener.onCacheItemScanned(processedCount, totalCount, item);
                        }
                    }
                });
            }

            @Override
            public void onSucceeded(final List<HSAppSysCache> items, final long totalSize) {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        scanning = false;
                        List<AppSysCacheCleanListener> done = new ArrayList<>(listeners);
                        listeners.clear();
                        for (AppSysCacheCleanListener listener : done) {
                            listener.onCacheScanFinished(items, totalSize);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                failScan(failCode, failMsg);
            }
        };
        JunkServiceClient.send(new JunkServiceClient.Request() {
            @Override
            public void run(JunkService2 service) throws Exception {
                service.scanAppSysCache(false, filter, callback);
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                failScan(failCode, failMsg);
            }
        });
    }

    private void failScan(final int failCode, final String failMsg) {
        JunkServiceClient.post(new Runnable() {
            @Override
            public void run() {
                scanning = false;
                List<AppSysCacheCleanListener> done = new ArrayList<>(listeners);
                listeners.clear();
                for (AppSysCacheCleanListener listener : done) {
                    listener.onCacheScanError(failCode, failMsg);
                }
            }
        });
    }

    /**
     * Cleans the chosen caches. The listener, when given, hears it on the handler (the main
     * thread when null).
     */
    public void clean(final List<HSAppSysCache> caches, final SysCacheCleanListener listener, Handler handler) {
        final Handler callbackHandler = DeviceUtils.orMainLooperHandler(handler);
        final AppSysCacheListener.Stub callback = new AppSysCacheListener.Stub() {
            @Override
            public void onStarted() {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStarted();
                    }
                });
            }

            @Override
            public void onProgressUpdated(final int processedCount, final int totalCount, final HSAppSysCache item) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(processedCount, totalCount, item);
                    }
                });
            }

            @Override
            public void onSucceeded(final List<HSAppSysCache> items, final long totalSize) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSucceeded(items, totalSize);
                    }
                });
            }

            @Override
            public void onFailed(final int failCode, final String failMsg) {
                callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(failCode, failMsg);
                    }
                });
            }
        };
        JunkServiceClient.send(new JunkServiceClient.Request() {
            @Override
            public void run(JunkService2 service) throws Exception {
                service.cleanAppSysCache(caches, listener == null ? null : callback);
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                if (listener != null) {
                    try {
                        callback.onFailed(failCode, failMsg);
                    } catch (RemoteException e) {
                        // A local callback does not throw.
                    }
                }
            }
        });
    }

    /** Ends the clean of the apps' system caches; the observer hears it start and finish. */
    public void cleanAll(final AppSysCacheCleanObserver observer) {
        final AppInternalSysCacheCleanProcessListener.Stub callback = new AppInternalSysCacheCleanProcessListener.Stub() {
            @Override
            public void onStarted() {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onStarted();
                    }
                });
            }

            @Override
            public void onProgressUpdated(int processedCount, int totalCount, HSAppSysCache item) {
            }

            @Override
            public void onSucceeded(List<HSAppSysCache> items, long totalSize) {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onFinished();
                    }
                });
            }

            @Override
            public void onFailed(final int failCode, final String failMsg) {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onFailed(failCode, failMsg);
                    }
                });
            }
        };
        JunkServiceClient.send(new JunkServiceClient.Request() {
            @Override
            public void run(JunkService2 service) throws Exception {
                service.registerSysCacheListener(callback);
                service.scanAppSysCacheForClean(false, appFilter, new AppSysCacheListener.Stub() {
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
            }

            @Override
            public void onFailed(int failCode, String failMsg) {
                try {
                    callback.onFailed(failCode, failMsg);
                } catch (RemoteException e) {
                    // A local callback does not throw.
                }
            }
        });
    }
}
