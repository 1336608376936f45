/*
 * Keeps one SQLite store of computed clarity values and reads them back as a map keyed by image
 * path, so a scan can skip images that have not changed. The instance is built lazily from the
 * application context. onCreate makes one table inside a transaction. loadClarityInfos returns
 * only rows whose parameter text matches one fixed string.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ClarityDatabase extends DatabaseHelper {

    private static volatile ClarityDatabase instance;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists. The second null check inside the lock stops two threads that both saw null from
     * building two helpers.
     */
    public static ClarityDatabase getInstance() {
        if (instance == null) {
            synchronized (ClarityDatabase.class) {
                if (instance == null) {
                    instance = new ClarityDatabase(AppContext.getContext());
                }
            }
        }
        return instance;
    }

    private ClarityDatabase(Context context) {
        super(context, "clarity.db", 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {

            Map<String, String> columns = new HashMap<String, String>();
            columns.put("image_size", "long");
            columns.put("date_modified", "long");
            columns.put("image_path", "text");
            columns.put("clarity", "long");
            columns.put("clarity_params", "text");
            createTable(db, "ImageInfo", columns);
            // If createTable throws, this line is skipped and endTransaction in the finally block
            // rolls the work back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public final Map<String, ImageInfo> loadClarityInfos() {
        Map infoMap = new HashMap();

        Cursor cursor = null;

        try {
            // Rows saved under any other parameter text are never returned, so the scan computes
            // those images afresh instead of reusing them.
            String query = "select * from ImageInfo where (clarity_params = \"(BONUS_THRESHOLD100,COMPRESS_RATIO0.5,VERSION1.0)\")";
            cursor = this.getReadableDatabase().rawQuery(query, null);
            if(cursor == null) {
                return infoMap;
            }

            while(cursor.moveToNext()) {
                long imageSize = cursor.getLong(cursor.getColumnIndex("image_size"));
                long dateModified = cursor.getLong(cursor.getColumnIndex("date_modified"));
                String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
                ImageInfo imageInfo = new ImageInfo(imageSize, dateModified, imagePath);
                imageInfo.clarity = cursor.getLong(cursor.getColumnIndex("clarity"));
                // Rows for which hasUnsetClarity() is true are left out; when two rows share a
                // path, the row read later replaces the earlier one in the map.
                if(!imageInfo.hasUnsetClarity()) {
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
     * Column order follows HashMap iteration, not insertion order; readers look columns up by
     * name, so the order does not matter. A comma follows each column whose index is below size,
     * so none trails the last.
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
