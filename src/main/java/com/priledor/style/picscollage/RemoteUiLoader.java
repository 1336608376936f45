/*
 * Downloads a zipped remote UI bundle, unpacks it to a local directory and reports the outcome
 * through the BaseTask notify methods. startDownload drives a RemoteZipDownloader through all its
 * steps: download to localPath.tmp.zip, unzip into localPath.tmp, rename that to localPath, then
 * delete the zip. stopDownload cancels the transfer and detaches the listener, so no late result
 * reaches the task.
 */
package com.priledor.style.picscollage;

import java.io.File;
import java.io.IOException;

public final class RemoteUiLoader extends BaseTask {
    private RemoteZipDownloader downloader;
    String localPath;
    String url;

    @Override
    public final void startDownload() {
        // A start builds a new downloader unless one is still downloading. The listener below
        // forwards its outcome to this task.
        if (this.downloader == null || this.downloader.downloadTask == null) {
            this.downloader = new RemoteZipDownloader(this.url, this.localPath);
        }
        // The listener is replaced on every call. If a download is already running, no second
        // transfer starts, and only the newest listener receives the result.
        this.downloader.listener = new RemoteZipDownloader.DownloadListener() {
            @Override
            public final void onSuccess() {
                RemoteUiLoader.this.notifySuccess();
            }

            @Override
            public final void onError(AdError2 errorResult) {
                RemoteUiLoader.this.notifyFailure(errorResult);
            }
        };
        final RemoteZipDownloader remoteZipDownloader = this.downloader;
        if (remoteZipDownloader.downloadTask == null) {
            AdLog.logDebugWithTag(remoteZipDownloader.logTag, String.format("start download RemoteUI(%s) to localPath(%s)", remoteZipDownloader.url, remoteZipDownloader.localPath));
            final File file = new File(remoteZipDownloader.localPath);
            // An existing target is not reused; it is reported through onError with code 4, posted
            // asynchronously by notifyResult.
            if (file.exists()) {
                AdLog.logDebugWithTag(remoteZipDownloader.logTag, "Download path is already exists");
                remoteZipDownloader.notifyResult(4, remoteZipDownloader.listener);
                return;
            }
            // Codes used below: 3 when the temp zip cannot be cleared or created, 2 when unzip or
            // rename fails, 1 when the download does not succeed.
            final File file2 = new File(remoteZipDownloader.localPath + ".tmp");
            final File file3 = new File(remoteZipDownloader.localPath + ".tmp.zip");
            if (file3.exists() && !file3.delete()) {
                AdLog.logDebugWithTag(remoteZipDownloader.logTag, String.format("Remove exiting downloadZipFile(%s) fail", file3.getPath()));
                remoteZipDownloader.notifyResult(3, remoteZipDownloader.listener);
                return;
            }
            boolean z;
            try {
                // createNewFile returns false if the file already exists; the delete above makes a
                // fresh empty file the expected case.
                z = file3.createNewFile();
            } catch (IOException e) {
                if (AdLog.isDebuggable()) {
                    AdLog.logDebugWithTag(remoteZipDownloader.logTag, e.toString());
                }
                z = false;
            }
            if (!z) {
                AdLog.logDebugWithTag(remoteZipDownloader.logTag, String.format("Create downloadZipFile(%s) fail", file3.getPath()));
                remoteZipDownloader.notifyResult(3, remoteZipDownloader.listener);
                return;
            }
            remoteZipDownloader.downloadTask = new HttpDownloadTask(remoteZipDownloader.url);
            remoteZipDownloader.downloadTask.setOutputFile(file3);
            remoteZipDownloader.downloadTask.setListener(new HttpDownloadTask.Listener() {
                @Override
                public final void onFinished(HttpDownloadTask task) {
                    // Cleared first so the downloader counts as idle and a later startDownload can
                    // begin a new transfer.
                    remoteZipDownloader.downloadTask = null;
                    if (task.isSuccessful()) {
                        // Unzip into the temp dir, then move it to the final local path
                        if (remoteZipDownloader.unzip(file3, file2) && file2.renameTo(file)) {
                            RemoteZipDownloader.DownloadListener downloadListener = remoteZipDownloader.listener;
                            if (downloadListener != null) {
                                downloadListener.onSuccess();
                            }
                        } else {
                            // Any unzip or rename failure discards the partly unpacked directory
                            // and reports code 2.
                            FileHelper.deleteRecursive(file2);
                            RemoteZipDownloader.deliverError(2, remoteZipDownloader.listener);
                        }
                    } else {
                        AdLog.logDebugWithTag(remoteZipDownloader.logTag, String.format("Download remoteUI(%s) fail", remoteZipDownloader.url));
                        RemoteZipDownloader.deliverError(1, remoteZipDownloader.listener);
                    }
                    // The downloaded archive is deleted whatever the result; only the unpacked
                    // directory is kept.
                    file3.delete();
                }

                @Override
                public final void onFailed(AdError2 errorResult) {
                    remoteZipDownloader.downloadTask = null;
                    if (AdLog.isLoggable()) {
                        AdLog.logDebugWithTag(remoteZipDownloader.logTag, String.format("Download remoteUI(%s) fail : %s", remoteZipDownloader.url, errorResult.toString()));
                    }
                    if (remoteZipDownloader.listener != null) {
                        remoteZipDownloader.listener.onError(errorResult);
                    }
                    file3.delete();
                }
            });
            remoteZipDownloader.downloadTask.start();
        }
    }

    @Override
    public final void stopDownload() {
        super.stopDownload();
        if (this.downloader != null) {
            RemoteZipDownloader remoteZipDownloader = this.downloader;
            if (remoteZipDownloader.downloadTask != null) {
                remoteZipDownloader.downloadTask.cancel();
                remoteZipDownloader.downloadTask = null;
            }
            // With the listener nulled, no callback still under way can reach this task. Because
            // downloadTask is now null, the next startDownload builds a new downloader.
            remoteZipDownloader.listener = null;
        }
    }

    public RemoteUiLoader(String str, String str2) {
        this.url = str;
        this.localPath = str2;
    }
}
