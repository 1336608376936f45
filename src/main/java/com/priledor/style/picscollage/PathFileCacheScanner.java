package com.priledor.style.picscollage;

import android.os.RemoteException;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the junk service for ad junk: the cache folders that ad libraries leave at the top of
 * the shared storage. One scan runs for all the listeners added while it runs;
 * each hears it on the main thread. The last listener to leave cancels it.
 */
public final class PathFileCacheScanner {

    /** Hears an ad junk (path rule) scan, one entry at a time. */
    public interface Listener {
        void onProgressUpdated(int progress, HSPathFileCache cache);

        void onScanSucceeded(List<HSPathFileCache> caches, long totalSize);

        void onScanFailed(int errorCode, String msg);
    }

    /** Hears the clean of chosen ad junk. */
    public interface PathFileCleanListener {
        void onStarted();

        void onSucceeded(List<HSPathFileCache> junkCaches, long totalTrashSize);

        void onFailed(int failCode, String failMsg);
    }

    public static final class Manager {
        private static final PathFileCacheScanner instance = new PathFileCacheScanner();

        public static PathFileCacheScanner getInstance() {
            return instance;
        }
    }

    private final List<Listener> listeners = new ArrayList<>();
    private boolean scanning;

    private PathFileCacheScanner() {
    }

    public void addListener(Listener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (!scanning) {
            scanning = true;
            startScan();
        }
    }

    public void removeListener(Listener listener) {
        if (listeners.remove(listener) && listeners.isEmpty() && scanning) {
            scanning = false;
            JunkServiceClient.send(new JunkServiceClient.Request() {
                @Override
                public void run(JunkService2 service) throws Exception {
                    service.cancelPathScan();
                }

                @Override
                public void onFailed(int failCode, String failMsg) {
                }
            });
        }
    }

    private void startScan() {
        final PathFileCacheScanListener.Stub callback = new PathFileCacheScanListener.Stub() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgressUpdated(final int processedCount, final HSPathFileCache item) {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Listener listener : new ArrayList<>(listeners)) {
                            listener.onProgressUpdated(processedCount, item);
                        }
                    }
                });
            }

            @Override
            public void onSucceeded(final List<HSPathFileCache> items, final long totalSize) {
                JunkServiceClient.post(new Runnable() {
                    @Override
                    public void run() {
                        scanning = false;
                        List<Listener> done = new ArrayList<>(listeners);
                        listeners.clear();
                        for (Listener listener : done) {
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
                service.scanPathFileCache(false, callback);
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
                List<Listener> done = new ArrayList<>(listeners);
                listeners.clear();
                for (Listener listener : done) {
                    listener.onScanFailed(failCode, failMsg);
                }
            }
        });
    }

    /** Deletes the chosen ad junk folders. A null listener hears nothing. */
    public void clean(final List<HSPathFileCache> caches, final PathFileCleanListener listener) {
        final PathFileCacheCleanListener.Stub callback = new PathFileCacheCleanListener.Stub() {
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
            public void onProgressUpdated(int processedCount, int totalCount, HSPathFileCache item) {
            }

            @Override
            public void onSucceeded(final List<HSPathFileCache> items, final long totalSize) {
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
                service.cleanPathFileCache(caches, callback);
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
