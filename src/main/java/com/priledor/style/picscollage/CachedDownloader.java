/*
 * Downloads a remote file once into the app cache and reports the outcome through a
 * DownloadListener. The URL constructor derives the local path from the URL's last path segment
 * under the cache directory of the AdManager2 singleton's context. load reports success at once
 * when a non-empty, readable copy exists. Otherwise it starts a DownloadTask, which streams the
 * file to disk in the background and then sets downloaded and notifies the listener on the UI
 * thread. getUri returns the local path only after a download succeeded and the remote URL
 * otherwise, so the listener must be set before load to hear the result.
 */
package com.priledor.style.picscollage;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class CachedDownloader {
    /**
     * Shared with DownloadTask, which resets it before each run and sets it on any error.
     */
    boolean failed = false;
    public boolean downloaded = false;
    DownloadTask downloadTask;
    public String url;
    public String localPath;
    public DownloadListener listener;

    public CachedDownloader() {
    }

    public CachedDownloader(String url) {
        this.url = url;
        this.localPath = new StringBuilder().append(AdManager2.getInstance().context.getCacheDir()).append(File.separator).append(this.url.split("/")[this.url.split("/").length - 1]).toString();
    }

    public final void load() {
        File file = new File(this.localPath);
        // A zero-length file counts as missing, so an empty leftover is downloaded again.
        if (!file.exists() || file.length() == 0) {
            this.downloaded = false;
            this.downloadTask = new DownloadTask();
            // From API 11 on, the thread-pool executor lets several downloads run in parallel
            // instead of queuing on the serial default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.url, this.localPath});
                return;
            } else {
                this.downloadTask.execute(new String[]{this.url, this.localPath});
                return;
            }
        }
        if (!file.canRead()) {
            // The result of setReadable is not used. The check below decides, and if the file is
            // still unreadable the listener is not called.
            file.setReadable(true);
        }
        if (file.canRead()) {
            this.downloaded = true;
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        }
    }

    public final Uri getUri() {
        String absolutePath = new StringBuilder().append(AdManager2.getInstance().context.getCacheDir()).append(File.separator).append(this.url.split("/")[this.url.split("/").length - 1]).toString();
        File file = new File(absolutePath);
        if (!file.canRead()) {
            file.setReadable(true);
        }
        // Until a download has finished here, callers get the remote URL even if a cached file
        // exists on disk.
        if (!this.downloaded || !file.exists() || file.length() <= 0) {
            return Uri.parse(this.url);
        }
        // Parsing a bare absolute path gives a Uri with no scheme.
        return Uri.parse(absolutePath);
    }

    public abstract static class DownloadListener {
        public abstract void onSuccess();

        public abstract void onFailure();
    }

    final class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        DownloadTask() {
        }

        private Boolean downloadFile(String... params) {
            String remoteUrl = params[0];
            String targetPath = params[1];
            // An existing non-empty file is left untouched and reported as success.
            if (!new File(targetPath).exists() || new File(targetPath).length() == 0) {
                InputStream inputStream = null;
                BufferedInputStream bufferedInputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // The Firebase Performance wrapper records network metrics for this request.
                    URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(remoteUrl).openConnection());
                    connection.connect();
                    inputStream = connection.getInputStream();
                    // The stream buffer and the copy buffer are both 5120 bytes.
                    bufferedInputStream = new BufferedInputStream(inputStream, 5120);
                    fileOutputStream = new FileOutputStream(targetPath);
                    byte[] buffer = new byte[5120];
                    while (true) {
                        int read = bufferedInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    bufferedInputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                    IoUtils.closeQuietly(fileOutputStream);
                    IoUtils.closeQuietly(bufferedInputStream);
                    IoUtils.closeQuietly(inputStream);
                    // Deleting the partial file matters because load treats any non-empty file as
                    // a complete cached copy.
                    new File(targetPath).delete();
                    failed = true;
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        }

        @Override
        protected final Boolean doInBackground(String... params) {
            return downloadFile(params);
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The decision uses the shared failed flag, not the Boolean result.
            if (failed) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }
            downloaded = true;
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so a failure from an earlier run does
            // not carry over.
            failed = false;
        }
    }
}
