/*
 * Holds the state of one remote UI zip download (url, target path, running HttpDownloadTask,
 * listener) together with helpers that report errors and unpack the archive. Callers set the
 * listener and drive downloadTask themselves. unzip extracts into a fresh directory and refuses
 * any entry that resolves outside it.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class RemoteZipDownloader {
    HttpDownloadTask downloadTask;
    DownloadListener listener;
    String localPath;
    String logTag = "RemoteUI";
    String url;

    public interface DownloadListener {
        void onError(AdError2 errorResult);

        void onSuccess();
    }

    /**
     * Wraps the code in an AdError2 labelled "RemoteZipDownloader". With a null listener
     * nothing is delivered.
     */
    static void deliverError(int code, DownloadListener downloadListener) {
        if (downloadListener != null) {
            downloadListener.onError(new AdError2(code, "RemoteZipDownloader"));
        }
    }

    public RemoteZipDownloader(String str, String str2) {
        this.url = str;
        this.localPath = str2;
    }

    /**
     * Posts delivery on a Handler for the calling thread, so the listener gets the code only after
     * the current call returns; the calling thread must have a Looper.
     */
    final void notifyResult(final int i, final DownloadListener downloadListener) {
        if (downloadListener != null) {
            new Handler().post(new Runnable() {
                @Override
                public final void run() {
                    RemoteZipDownloader.deliverError(i, downloadListener);
                }
            });
        }
    }

    final boolean unzip(File file, File file2) {
        // Earlier contents are deleted so the result holds only this archive; mkdir also fails if
        // the parent directory is missing.
        FileHelper.deleteRecursive(file2);
        if (!file2.mkdir()) {
            AdLog.logDebugWithTag("", String.format("mkdir %s for unzip fail", new Object[]{file2.getPath()}));
            return false;
        }
        ZipInputStream zipInputStream;
        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        } catch (FileNotFoundException e3) {
            if (AdLog.isDebuggable()) {
                AdLog.logDebug(e3.toString());
            }
            return false;
        }
        byte[] bArr = new byte[8192];
        try {
            // The trailing separator stops a sibling such as base-other from passing the prefix
            // test for base. For example, an entry named ../x resolves outside the directory and
            // stops the unzip.
            String basePath = file2.getCanonicalPath() + File.separator;
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    // End of the archive, with every entry written.
                    return true;
                }
                File file3 = new File(file2, nextEntry.getName());
                if (!file3.getCanonicalPath().startsWith(basePath)) {
                    AdLog.logDebugWithTag(this.logTag, String.format("unzipped entry %s is outside %s", new Object[]{nextEntry.getName(), file2.getPath()}));
                    return false;
                }
                // A directory entry needs its parent created earlier. A file entry whose directory
                // was never created fails to open, and that IOException ends the unzip with false.
                if (nextEntry.isDirectory()) {
                    if (!file3.mkdir()) {
                        AdLog.logDebugWithTag(this.logTag, String.format("mkdir %s for unzipped dir fail", new Object[]{file3.getPath()}));
                        return false;
                    }
                } else {
                    FileOutputStream fileOutputStream = new FileOutputStream(file3);
                    try {
                        while (true) {
                            int read = zipInputStream.read(bArr);
                            if (read == -1) {
                                break;
                            }
                            fileOutputStream.write(bArr, 0, read);
                        }
                    } finally {
                        fileOutputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                zipInputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
