/*
 * Keeps one SQLite store of computed perceptual hash triples keyed by image path, so a scan can
 * reuse them for unchanged images. The instance is built lazily from the application context.
 * onCreate makes one table in a transaction, and onUpgrade empties it when coming from version 1.
 * loadPHashInfos reads back only rows saved under one fixed parameter string.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PHashDatabase extends DatabaseHelper {


    private static volatile PHashDatabase instance;

    /**
     * Double-checked locking on the volatile field: callers skip the lock once the instance
     * exists, and the inner null check stops two racing threads from creating two helpers.
     */
    public static PHashDatabase getInstance() {
        if (instance == null) {
            synchronized (PHashDatabase.class) {
                if (instance == null) {
                    instance = new PHashDatabase(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    private PHashDatabase(Context context) {
        super(context, "phash.db", 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {

            Map<String, String> columns = new HashMap<String, String>();
            columns.put("image_size", "long");
            columns.put("date_modified", "long");
            columns.put("image_path", "text");
            columns.put("p_hash_0", "long");
            columns.put("p_hash_1", "long");
            columns.put("p_hash_2", "long");
            columns.put("p_hash_params", "text");
            createTable(db, "ImageInfo", columns);
            // Reached only if createTable succeeds; otherwise endTransaction rolls the creation
            // back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rows stored under version 1 are deleted rather than migrated and the table is kept, so
        // those images are treated as having no stored hash.
        if (oldVersion <= 1) {
            db.execSQL("delete from ImageInfo", new String[0]);
        }
    }

    public final Map<String, ImageInfo> loadPHashInfos() {
        Map infoMap = new HashMap();

        Cursor cursor = null;

        try {
            // Rows saved with any other parameter text are skipped, so their hashes are computed
            // afresh.
            String query = "select * from ImageInfo where (p_hash_params = \"(RESIZE64,R8,G8,B8,VERSION1.0)\")";
            cursor = this.getReadableDatabase().rawQuery(query, null);
            if(cursor == null) {
                return infoMap;
            }

            while(cursor.moveToNext()) {
                long imageSize = cursor.getLong(cursor.getColumnIndex("image_size"));
                long dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
                ImageInfo imageInfo = new ImageInfo(imageSize, dateModified, imagePath);
                imageInfo.pHash1 = cursor.getLong(cursor.getColumnIndex("p_hash_0"));
                imageInfo.pHash2 = cursor.getLong(cursor.getColumnIndex("p_hash_1"));
                imageInfo.pHash3 = cursor.getLong(cursor.getColumnIndex("p_hash_2"));
                // Rows for which hasMissingPHash() is true are left out; a later row with the same
                // path replaces an earlier one.
                if(!imageInfo.hasMissingPHash()) {
                    infoMap.put(imageInfo.imagePath, imageInfo);
                }
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return infoMap;
    }

    /**
     * Column order follows HashMap iteration rather than insertion order, and reads look columns
     * up by name. A comma follows each column whose index is below size, so none trails the last.
     */
    private static void createTable(SQLiteDatabase db, String tableName, Map<String, String> columns) {
        StringBuilder builder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append(tableName);
        builder.append(" (");
        int size = columns.size();
        int index = 0;
        Set<String> keys = columns.keySet();

        for(String key : keys) {
            ++index;
            String value = columns.get(key);
            builder.append(key);
            builder.append(" ");
            builder.append(value);
            if(index < size) {
                builder.append(", ");
            }
        }

        builder.append(");");
        String sql = builder.toString();
        db.execSQL(sql);
    }

}
