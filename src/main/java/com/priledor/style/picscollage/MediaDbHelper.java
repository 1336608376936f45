/*
 * Holds two tables in a media.db file under PhotoLockUtils.dataDir: a media table that is read
 * back as encrypted items, and a message table that saveMessage keeps at a single row. The
 * database is opened only if the storage-write permission is held when the single instance is
 * built, and it is never reopened later. When it is missing, each method returns a fallback
 * instead: false, an empty array, or an empty list. A successful saveMessage sets the public
 * changed flag and reports its outcome to the registered MessageListeners. A session-end event
 * from EventBus clears the flag again.
 */
package com.priledor.style.picscollage;

import android.Manifest;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaDbHelper extends SQLiteOpenHelper {

    private static MediaDbHelper instance;

    private SQLiteDatabase database;
    /**
     * Callers add to and remove from this list directly; null entries are skipped when notifying.
     */
    public ArrayList<MessageListener> listeners = new ArrayList<>();

    /**
     * Set after a successful saveMessage and cleared by onSessionEnd; nothing else in this class
     * resets it.
     */
    public boolean changed = false;

    private MediaDbHelper() {
        super(AppContext.getContext(), PhotoLockUtils.dataDir + File.separator + "media.db", null, 1);
        if(!PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            ToastUtil.showToastOnMain("Cannot create album, due to no STORAGE permission", 1);
            DebugLog.logMessage("create db without permission");
            return;
        }
        try {
            database = getWritableDatabase();
            // The session-end subscription is made only once the database has opened, so an
            // instance built without permission never clears changed.
            EventBus.subscribe("hs.app.session.SESSION_END", this::onSessionEnd);
        } catch (Exception e) {
            ToastUtil.showToast("Create database failed");
            DebugLog.logError(e);
        }
    }

    private void onSessionEnd(String eventName ,Broadcast broadcast) {
        changed = false;
    }

    public static synchronized MediaDbHelper getInstance() {
        if (instance == null) {
            synchronized (MediaDbHelper.class) {
                if (instance == null) {
                    instance = new MediaDbHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            String sql = "CREATE TABLE media (_id INTEGER PRIMARY KEY, bucketId INTEGER, isVideo INTEGER, imageId TEXT, width INTEGER, height INTEGER, sizeInByte INTEGER, orientation INTEGER, dateTaken TEXT, title TEXT, displayName TEXT, path TEXT, extension TEXT, mimeType TEXT)";
            db.execSQL(sql);
            String message = "CREATE TABLE message (_id INTEGER PRIMARY KEY, encryption INTEGER, data TEXT, type INTEGER )";
            db.execSQL(message);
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
     * Reads the first message row only to learn whether one exists. If it does, the update has no
     * where clause and rewrites every row, which keeps the table at one row; otherwise a row is
     * inserted.
     */
    public final boolean saveMessage(String message) {
        if (database == null)
            return false;

        byte[] data = null;
        Cursor cursor = database.query("message", null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            data = cursor.getBlob(cursor.getColumnIndex("data"));
        }
        cursor.close();
        long result;
        final ContentValues value = new ContentValues();
        value.put("encryption", 1);
        // The stored value is whatever PhotoLockUtils.md5 returns for the message.
        value.put("data", PhotoLockUtils.md5(message));
        value.put("type", 1);

        if (null != data) {
            // update returns the number of rows changed, while insert returns the new row id or
            // -1, so result > 0 means success in both branches.
            result = database.update("message", value, null, null);
        } else {
            result = database.insert("message", null, value);
        }
        // Listeners hear the outcome of every attempt that reaches this point, failures included.
        // Returning early for a missing database notifies nobody.
        for (MessageListener mListener : listeners) {
            if (mListener != null) {
                mListener.onResult(result > 0);
            }
        }
        if (result > 0) {
            changed = true;
        }
        return result > 0;
    }


    /**
     * Returns an empty array when there is no database, null when the table has no row, and
     * otherwise the data column of the first row.
     */
    public final byte[] loadMessageData(){
        if (database == null)
            return new byte[0];
        byte[] data = null;
        Cursor cursor = database.query("message", null, null, null, null, null, null);
        if (cursor.moveToNext()) {
            data = cursor.getBlob(cursor.getColumnIndex("data"));
        }
        cursor.close();
        return data;
    }

    public interface MessageListener{
        void onResult(boolean success);
    }

    /**
     * The whole list is inserted in one transaction: the return inside try runs before finally
     * commits, and any exception rolls back every row of the batch.
     */
    public final boolean insertMedia(List<AlbumManager.MediaItem> list) {


        if (database == null)
            return false;

        database.beginTransaction();
        try {
            for (AlbumManager.MediaItem item : list) {
                database.execSQL(" insert into media (bucketId,isVideo,imageId,width,height,sizeInByte,orientation,dateTaken,title,displayName,path,extension,mimeType) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{item.albumId, item.isVideo ? 1 : 0, item.id, item.width, item.height, item.size, item.orientation, item.dateTaken, item.title, item.displayName, item.path, item.extension, item.mimeType});
            }
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes by path within one transaction, all or nothing; paths that match no row are ignored.
     */
    public final boolean deleteMedia(List<AlbumManager.MediaItem> list) {


        if (database == null)
            return false;

        database.beginTransaction();
        try {
            for (AlbumManager.MediaItem item : list) {
                database.delete("media", "path = ?", new String[]{item.path});
            }
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
    }


    public final List<AlbumManager.MediaItem> queryMediaList() {
        if (database == null)
            return new ArrayList<>();
        // Rows come back newest first by the dateTaken column.
        String order = "dateTaken DESC";
        Cursor cursor = database.query("media", null, null, null, null, null, order);
        List<AlbumManager.MediaItem> items = new ArrayList<>();
        if (cursor == null) {
            Logger.error("LockMediaDbHelper queryMediaList cursor is null!");
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                AlbumManager.MediaItem item = new AlbumManager.MediaItem();
                item.albumId = cursor.getString(cursor.getColumnIndex("bucketId"));
                item.id = cursor.getInt(cursor.getColumnIndex("imageId"));
                item.isVideo = (cursor.getInt(cursor.getColumnIndex("isVideo")) == 1);
                item.width = cursor.getInt(cursor.getColumnIndex("width"));
                item.height = cursor.getInt(cursor.getColumnIndex("height"));
                item.size = cursor.getInt(cursor.getColumnIndex("sizeInByte"));
                item.orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
                item.dateTaken = cursor.getLong(cursor.getColumnIndex("dateTaken"));
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.displayName = cursor.getString(cursor.getColumnIndex("displayName"));
                item.path = cursor.getString(cursor.getColumnIndex("path"));
                item.extension = cursor.getString(cursor.getColumnIndex("extension"));
                item.mimeType = cursor.getString(cursor.getColumnIndex("mimeType"));
                // Every row read from this table is marked encrypted and placed in the "private"
                // album, whatever bucketId was stored.
                item.isEncrypted = true;
                item.albumName = "private";
                items.add(item);
            }
        } catch (Exception e) {
            CrashReporter.report(e);
            Logger.error("LockMediaDbHelper move cursor error! " + e.getMessage());
        } finally {
            cursor.close();
        }
        return items;
    }
}
