package com.priledor.style.picscollage;

import android.os.RemoteException;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the junk service for app junk: the cache folders of installed apps and the folders
 * that uninstalled apps left behind. One scan runs for all the listeners added while it runs;
 * each hears it on the main thread. The last listener to leave cancels it.
 */
public final class CleanTaskManager {

    /** Hears an app junk scan, one entry at a time. */
    public interface AppJunkListener {
        void onProgressUpdated(int progress, HSAppJunkCache appJunkCache);

        void onScanSucceeded(List<HSAppJunkCache> appJunkList, long totalSize);

        void onScanFailed(int errorCode, String msg);
    }

    /** Hears the clean of chosen app junk. */
    public interface AppJunkCleanListener {
        void onStarted();

        void onSucceeded(List<HSAppJunkCache> cleanedCaches, long totalTrashSize);

        void onFailed(int failCode, String failMsg);
    }

    public static final class Manager {
        private static final CleanTaskManager instance = new CleanTaskManager();

        public static CleanTaskManager getInstance() {
            return instance;
        }
    }

    private final List<AppJunkListener> listeners = new ArrayList<>();
    private boolean scanning;

    private CleanTaskManager() {
    }

    public void addListener(AppJunkListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (!scanning) {
            scanning = true;
            startScan();
        }
    }

    public void removeListener(AppJunkListener listener) {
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
        final AppJunkCacheScanListener.Stub callback = new AppJunkCacheScanListener.Stub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(final int processedCount, final HSAppJunkCache item) {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AppJunkListener listener : new ArrayList<>(listeners)) {
                            listener.onProgressUpdated(processedCount, item);
                        }
                    }
                });
            }

            @Override
            public void onSucceeded(final List<HSAppJunkCache> items, final long totalSize) {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        scanning = false;
                        List<AppJunkListener> done = new ArrayList<>(listeners);
                        listeners.clear();
                        for (AppJunkListener listener : done) {
                            listener.onScanSucceeded(items, totalSize);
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
                service.scanAppJunkCache(false, callback);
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
                List<AppJunkListener> done = new ArrayList<>(listeners);
                listeners.clear();
                for (AppJunkListener listener : done) {
                    listener.onScanFailed(failCode, failMsg);
                }
            }
        });
    }

    /** Deletes the chosen app junk. A null listener hears nothing. */
    public void clean(final List<HSAppJunkCache> caches, final AppJunkCleanListener listener) {
        final AppJunkCacheCleanListener.Stub callback = new AppJunkCacheCleanListener.Stub() {
            @Override
            public void onStarted() {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStarted();
                        }
                    }
                });
            }

            @Override
            public void onProgressUpdated(int processedCount, int totalCount, HSAppJunkCache item) {
            }

            @Override
            public void onSucceeded(final List<HSAppJunkCache> items, final long totalSize) {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSucceeded(items, totalSize);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int failCode, final String failMsg) {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed(failCode, failMsg);
                        }
                    }
                });
            }
        };
        JunkServiceClient.send(new JunkServiceClient.Request() {
            @Override
            public void run(JunkService2 service) throws Exception {
                service.cleanAppJunkCache(caches, callback);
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
