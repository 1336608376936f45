package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads stickers, filters and live stickers: fetches a task's URL into its temp file, moves it
 * to its file path and unpacks zips into the task's folder. Listeners registered for a task, and the
 * ones registered for all tasks, hear each step on the main thread.
 */
public final class DownloadManager {

    /** Steps of a download; each listener takes the ones it needs. */
    public interface DownloadListener {
        default void onWaiting(DownloadTask task) {
        }

        default void onStart(DownloadTask task) {
        }

        default void onProgress(DownloadTask task, float progress) {
        }

        default void onPause(DownloadTask task) {
        }

        default void onRetry(DownloadTask task) {
        }

        /** The file is downloaded (a zip is not unpacked yet). */
        default void onFinish(DownloadTask task) {
        }

        /** The resource is ready to use. */
        default void onComplete(DownloadTask task) {
        }

        /** download() was asked for a resource that is already there. */
        default void onAlreadyDownloaded(DownloadTask task) {
        }

        default void onFailed(DownloadTask task) {
        }

        /** The file came down but could not be unpacked. */
        default void onProcessFailed(DownloadTask task) {
        }

        default void onCancel(DownloadTask task) {
        }
    }

    private static DownloadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final List<DownloadListener> globalListeners = new ArrayList<>();
    private final Map<DownloadTask, List<DownloadListener>> taskListeners = new HashMap<>();
    private final Set<DownloadTask> queued = new HashSet<>();
    private final Set<DownloadTask> running = new HashSet<>();
    private final Set<DownloadTask> cancelled = new HashSet<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void addListener(DownloadListener listener) {
        if (listener != null && !globalListeners.contains(listener)) {
            globalListeners.add(listener);
        }
    }

    public synchronized void addListener(DownloadTask task, DownloadListener listener) {
        if (task == null || listener == null) {
            return;
        }
        List<DownloadListener> list = taskListeners.get(task);
        if (list == null) {
            list = new ArrayList<>();
            taskListeners.put(task, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /** Removes the listener everywhere it is registered. */
    public synchronized void removeListener(DownloadListener listener) {
        globalListeners.remove(listener);
        for (List<DownloadListener> list : taskListeners.values()) {
            list.remove(listener);
        }
    }

    public synchronized void removeListener(DownloadTask task, DownloadListener listener) {
        List<DownloadListener> list = taskListeners.get(task);
        if (list != null) {
            list.remove(listener);
        }
    }

    public synchronized boolean isDownloading(DownloadTask task) {
        return running.contains(task);
    }

    public synchronized boolean isQueued(DownloadTask task) {
        return queued.contains(task);
    }

    /**
     * Starts fetching the task. Returns false when it is already queued or running; a task already
     * downloaded is not fetched again and its listeners hear onAlreadyDownloaded.
     */
    public boolean download(final DownloadTask task) {
        synchronized (this) {
            if (task == null || queued.contains(task) || running.contains(task)) {
                return false;
            }
            if (task.isDownloaded()) {
                notify(task, l -> l.onAlreadyDownloaded(task));
                return false;
            }
            queued.add(task);
            cancelled.remove(task);
        }
        notify(task, l -> l.onWaiting(task));
        executor.execute(() -> run(task));
        return true;
    }

    /** Stops a queued or running download; its listeners hear onCancel. */
    public void cancel(DownloadTask task) {
        synchronized (this) {
            if (!queued.contains(task) && !running.contains(task)) {
                return;
            }
            cancelled.add(task);
        }
    }

    private void run(DownloadTask task) {
        synchronized (this) {
            queued.remove(task);
            if (cancelled.remove(task)) {
                notify(task, l -> l.onCancel(task));
                return;
            }
            running.add(task);
        }
        notify(task, l -> l.onStart(task));
        int result = fetch(task);
        if (result == 0 && task.isBuiltIn()) {
            notify(task, l -> l.onFinish(task));
            try {
                unzip(new File(task.getFilePath()), new File(task.getDirPath()));
            } catch (IOException e) {
                result = 3;
            }
        } else if (result == 0) {
            notify(task, l -> l.onFinish(task));
        }
        synchronized (this) {
            running.remove(task);
            cancelled.remove(task);
        }
        switch (result) {
            case 0:
                notify(task, l -> l.onComplete(task));
                break;
            case 1:
                notify(task, l -> l.onFailed(task));
                break;
            case 2:
                notify(task, l -> l.onCancel(task));
                break;
            default:
                notify(task, l -> l.onProcessFailed(task));
                break;
        }
    }

    /** 0 done, 1 failed, 2 cancelled. */
    private int fetch(final DownloadTask task) {
        File temp = new File(task.getTempFilePath());
        File target = new File(task.getFilePath());
        HttpURLConnection connection = null;
        try {
            File parent = temp.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return 1;
            }
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 1;
            }
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = new BufferedInputStream(connection.getInputStream());
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    synchronized (this) {
                        if (cancelled.contains(task)) {
                            return 2;
                        }
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        final int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            notify(task, l -> l.onProgress(task, percent));
                        }
                    }
                }
            }
            if (target.exists() && !target.delete()) {
                return 1;
            }
            return temp.renameTo(target) ? 0 : 1;
        } catch (IOException | RuntimeException e) {
            return 1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    static void unzip(File zip, File dir) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    private void notify(DownloadTask task, Event event) {
        mainHandler.post(() -> {
            List<DownloadListener> targets;
            synchronized (DownloadManager.this) {
                targets = new ArrayList<>(globalListeners);
                List<DownloadListener> list = taskListeners.get(task);
                if (list != null) {
                    for (DownloadListener l : list) {
                        if (!targets.contains(l)) {
                            targets.add(l);
                        }
                    }
                }
            }
            for (DownloadListener l : targets) {
                event.send(l);
            }
        });
    }
}
