/*
 * Saves a captured photo, given as a Bitmap or as JPEG bytes, to one file per ImageSaveOptions
 * entry on a background thread. Each written file is registered with the album, and the callback
 * then receives the first file's path or an error on the main thread. Callers set items and input
 * before starting. startWithPermission requests permission first and runs the task whether or not
 * it is granted. File names share a timestamp taken when a task is constructed.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class SavePhotoTask extends AsyncTask {
    /**
     * Static, so every task names its files with the stamp of the most recently constructed task.
     */
    private static String timeStamp;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
    private SaveCallback callback;
    public List<ImageSaveOptions> items;
    public Object input;
    /**
     * Filled in the same order as items, so index i of one matches index i of the other; a null
     * entry means its directory couldn't be created.
     */
    private List<File> outputFiles = new ArrayList<>();
    /**
     * Holds a failure; when set, onPostExecute reports onError instead of the path.
     */
    private Exception error;

    @Override
    protected final void onPostExecute(Object result) {
        // Without an error the callback gets this path, which is null when items was empty and
        // empty when the first file couldn't be created.
        String path = (String) result;
        if (this.callback == null) {
            return;
        }
        if (this.error != null) {
            this.callback.onError();
            return;
        }
        this.callback.onSaved(path);
        CameraPreferences.setPhotoSaved();
    }

    public SavePhotoTask(SaveCallback saveCallback) {
        this.callback = saveCallback;
        timeStamp = dateFormat.format(new Date());
    }

    /**
     * Writes the same bytes to each file and stops at the first failure; the orientation passed to
     * the album is read from the JPEG bytes, with width and height passed as 0.
     */
    private String saveBytes(byte[] bytes) {
        for (int i = 0; i < this.items.size(); i++) {
            this.outputFiles.add(createOutputFile(items.get(i).filePath));
        }
        if (this.outputFiles.size() == 0) {
            return null;
        }
        for (int i = 0; i < this.outputFiles.size(); i++) {
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(this.outputFiles.get(i));
                try {
                    fileOutputStream.write(bytes, 0, bytes.length);
                } finally {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                this.error = e;
                e.printStackTrace();
                // Returns at once, so files after the failing one are not written, and
                // onPostExecute reports the error.
                return null;
            }
            if (this.items.get(i).keepOriginal) {
                AlbumManager.getInstance().insertImage(this.outputFiles.get(i).getAbsolutePath(), JpegUtils.getOrientation(bytes), 0, 0);
            } else {
                AlbumManager.getInstance().addSelfieFile(this.outputFiles.get(i).getAbsolutePath(), JpegUtils.getOrientation(bytes), 0, 0);
            }
        }
        return this.outputFiles.get(0) != null ? this.outputFiles.get(0).getAbsolutePath() : "";
    }

    /**
     * Compresses to JPEG at the given quality; any failure is stored in error and returns false,
     * so the caller skips album registration for that file.
     */
    private boolean saveBitmap(Bitmap bitmap, File file, int selfieQuality) {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (Exception e) {
            this.error = e;
            return false;
        }
        long nanoTime = System.nanoTime();
        boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, selfieQuality, fileOutputStream);
        if (Logger.isDebuggable()) {
            Logger.debug("Bitmap compress time " + (System.nanoTime() - nanoTime) / 1000000L + " size " + bitmap.getByteCount());
        }
        try {
            fileOutputStream.close();
            if (!compressed) {
                this.error = new Exception("Bitmap compress failed");
                return false;
            }
            return true;
        } catch (Exception e) {
            this.error = e;
            return false;
        }
    }

    /**
     * Creates the directory when it is missing and returns null if that fails; otherwise picks the
     * first free name, e.g. IMG_<stamp>.jpg, then IMG_<stamp>-1.jpg, then IMG_<stamp>-2.jpg.
     */
    private static File createOutputFile(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return null;
            }
        }
        file = new File(file.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        int i = 1;
        while (file.exists()) {
            file = new File(new File(dirPath), "IMG_" + timeStamp + "-" + i + ".jpg");
            i++;
        }
        return file;
    }

    public final void startWithPermission(ActivityContext activity) {
        // Both outcomes start the task; a denial also shows a toast.
        PermissionHelper.requestPermissions(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public final void onGranted() {
                SavePhotoTask.this.executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
            }

            @Override
            public final void onDenied() {
                SavePhotoTask.this.executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
                ToastUtil.showToast("获取权限失败");
            }
        }, 2, "savePage");
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String absolutePath;
        if (this.input instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) this.input;
            for (int i = 0; i < this.items.size(); i++) {
                this.outputFiles.add(createOutputFile(items.get(i).filePath));
            }
            if (this.outputFiles.size() == 0) {
                return null;
            }
            for (int i = 0; i < this.outputFiles.size(); i++) {
                // A null file makes saveBitmap fail and store the error, so that entry is skipped.
                if (saveBitmap(bitmap, this.outputFiles.get(i), items.get(i).quality) && outputFiles.get(i) != null) {
                    absolutePath = this.outputFiles.get(i).getAbsolutePath();
                    if (this.items.get(i).keepOriginal) {
                        AlbumManager.getInstance().insertImage(absolutePath, 0, bitmap.getWidth(), bitmap.getHeight());
                    } else {
                        AlbumManager.getInstance().addSelfieFile(absolutePath, 0, bitmap.getWidth(), bitmap.getHeight());
                    }
                }
            }
            if (this.outputFiles.get(0) != null) {
                absolutePath = this.outputFiles.get(0).getAbsolutePath();
            } else {
                absolutePath = "";
            }
            return absolutePath;
        } else if (this.input instanceof byte[]) {
            return saveBytes((byte[]) this.input);
        } else {
            // Any other input type saves nothing and yields null.
            return null;
        }
    }

    public interface SaveCallback {
        void onError();

        void onSaved(String path);
    }
}
