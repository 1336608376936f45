/*
 * Keeps a SQLite "media" table of item records in a file under a ".data" folder, whose root
 * directory is chosen once when the class loads. The root is the directory remembered in
 * preferences if it still exists; otherwise a folder named after the app label on mounted external
 * storage; otherwise the app's internal files directory. Opening the database requires the
 * storage-write permission. Because insertMedia and deleteMedia each retry through ensureDatabase,
 * an instance created before the grant starts working once the permission is given. getInstance
 * hands out one shared instance.
 */
package com.priledor.style.picscollage;

import android.Manifest;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.List;

public class BeautyAlbumDbHelper extends SQLiteOpenHelper {

    private static BeautyAlbumDbHelper instance;

    private SQLiteDatabase database;

    private static String rootDir;
    public static String dataDir;

    static {
        // Runs before any constructor, so dataDir is set by the time the database path is built
        // from it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        String badResult = prefs.getString("selfie_album_root_dir_key", null);

        if (badResult != null && new File(badResult).exists()) {
            rootDir = badResult;
            dataDir = rootDir + File.separator + ".data";
            File file = new File(dataDir);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Logger.error("SelfieMeidaDbHelper", "Cannot make dir:" + dataDir);
                }
            }
        } else {
            boolean success = false;
            // External storage is used only when it is mounted and its ".data" folder already
            // exists or can be created; otherwise the internal fallback below takes over.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppContext.getContext().getApplicationInfo().loadLabel(AppContext.getContext().getPackageManager());
                dataDir = rootDir + File.separator + ".data";
                File file = new File(dataDir);
                success = file.exists();

                if (success || file.mkdirs()) {
                    success = true;
                }
            }
            if (!success) {
                // The app files directory is the last resort; a failure to create its ".data"
                // folder is only logged, and the helper still uses the path.
                rootDir = AppContext.getContext().getFilesDir().getAbsolutePath();
                dataDir = rootDir + File.separator + ".data";
                File file = new File(dataDir);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Logger.error("SelfieMeidaDbHelper", "Cannot make dir:" + dataDir);
                    }
                }
            }
        }
        // The chosen root is stored whichever branch picked it, so later launches reuse it as long
        // as the directory still exists.
        prefs.edit().putString("selfie_album_root_dir_key", rootDir).apply();
        Logger.debug("SelfieMeidaDbHelper", "Selfie dir is:" + dataDir);
    }

    /**
     * Public, so instances can be made outside getInstance. Without storage permission database
     * starts null, even when dataDir is in internal storage, and is opened by a later insert or
     * delete once the permission is granted.
     */
    public BeautyAlbumDbHelper() {
        // Schema version 1 is passed, and onUpgrade does nothing, so a schema change has no
        // migration path here.
        super(AppContext.getContext(), dataDir + File.separator + "beauty_album.db", null, 1);
        if(!PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ToastUtil.showToastOnMain("Cannot create album, due to no STORAGE permission", 1);
            DebugLog.logMessage("create db without permission");
            return;
        }
        try {
            database = getWritableDatabase();
        } catch (Exception e) {
            ToastUtil.showToast("Create database failed!");
            DebugLog.logError(e);
        }
    }

    /**
     * The instance is created on the first call, under the class lock.
     */
    public static synchronized BeautyAlbumDbHelper getInstance() {
        if (instance == null) {
            synchronized (BeautyAlbumDbHelper.class) {
                if (instance == null) {
                    instance = new BeautyAlbumDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Retries opening only while the database is still null and the permission is now held. It
     * returns whether a database is available, and an opening failure is logged rather than
     * thrown.
     */
    private boolean ensureDatabase() {
        if (database == null && PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                database = getWritableDatabase();
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }
        return database != null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // If the table creation throws, the transaction is rolled back and the error is only
            // printed, leaving the database without a media table.
            db.beginTransaction();
            String sql = "CREATE TABLE media (_id INTEGER PRIMARY KEY, bucketId INTEGER, isVideo INTEGER, imageId TEXT, width INTEGER, height INTEGER, sizeInByte INTEGER, orientation INTEGER, dateTaken TEXT, title TEXT, displayName TEXT, path TEXT, extension TEXT, mimeType TEXT)";
            db.execSQL(sql);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Writes one row with isVideo stored as 1 or 0. It returns false when no database is available
     * or when the insert throws. A failure in endTransaction only shows a toast and leaves the
     * result true.
     */
    public final boolean insertMedia(AlbumManager.MediaItem item) {

        boolean success = true;

        if (!ensureDatabase()) {
            return false;
        }

        database.beginTransaction();
        try {
            database.execSQL(" insert into media (bucketId,isVideo,imageId,width,height,sizeInByte,orientation,dateTaken,title,displayName,path,extension,mimeType) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{item.albumId, item.isVideo ? 1 : 0, item.id, item.width, item.height, item.size, item.orientation, item.dateTaken, item.title, item.displayName, item.path, item.extension, item.mimeType});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                ToastUtil.showToast("storage error");
            }
        }
        return success;
    }

    /**
     * Deletes rows by path inside one transaction, so an exception rolls back every deletion in
     * the list. Paths with no matching row are skipped silently, and an empty list commits nothing
     * and returns true.
     */
    public final boolean deleteMedia(List<AlbumManager.MediaItem> list) {

        boolean success = true;

        if (!ensureDatabase())
            return false;

        database.beginTransaction();
        try {
            for (AlbumManager.MediaItem item : list) {
                database.delete("media", "path = ?", new String[]{item.path});
            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            database.endTransaction();
        }
        return success;
    }
}
