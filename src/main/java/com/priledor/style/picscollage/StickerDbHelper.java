/*
 * Stores sticker group metadata in a "sticker" table inside resource.db, which is opened by name
 * with no storage-permission check. The writable database is opened in the constructor, and
 * getInstance shares a single instance. insertGroup adds one group, and insertGroups adds a list
 * in one transaction, both through toContentValues.
 */
package com.priledor.style.picscollage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.List;

public class StickerDbHelper extends SQLiteOpenHelper {

    public SQLiteDatabase database;
    private static StickerDbHelper instance;

    private StickerDbHelper(){
        super(AppContext.getContext(), "resource.db", null, 1);
        // Unlike the media helpers, opening is neither guarded nor caught here, so a failure
        // propagates out of getInstance.
        database = getWritableDatabase();
    }

    public static synchronized StickerDbHelper getInstance(){
        if(instance == null){
            synchronized (StickerDbHelper.class){
                if(instance == null){
                    instance = new StickerDbHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            // If this statement throws, the error is only printed, and the database is left
            // without a sticker table.
            String sql = "CREATE TABLE sticker (_id INTEGER PRIMARY KEY, zipName TEXT, showName TEXT, showCount INTEGER, autoDownload INTEGER)";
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
     * insert returns -1 when it cannot add the row, so only a positive row id counts as success.
     */
    public final boolean insertGroup(StickerGroup stickerGroup) {
        try {
            long result = database.insert("sticker", null, toContentValues(stickerGroup));
            return result > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The per-row insert results are not checked, so true means only that nothing threw and the
     * transaction committed. An empty list commits nothing and returns true.
     */
    public final boolean insertGroups(List<StickerGroup> stickerGroups) {
        boolean success = false;
        database.beginTransaction();

        try {
            ContentValues value;
            for (StickerGroup stickerGroup : stickerGroups) {
                value = toContentValues(stickerGroup);
                database.insert("sticker", null, value);
            }
            database.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return success;
    }

    /**
     * Maps the group fields onto the table columns, storing autoDownload as 1 or 0 since SQLite
     * has no boolean type.
     */
    private static ContentValues toContentValues(StickerGroup stickerGroup) {
        ContentValues value = new ContentValues();
        value.put("zipName", stickerGroup.name);
        value.put("showName", stickerGroup.tabName);
        value.put("showCount", stickerGroup.count);
        value.put("autoDownload", stickerGroup.autoDownload ? 1 : 0);

        return value;
    }
}
