package com.priledor.style.picscollage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind HyperStructureProvider.
 */
public final class StructureDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "hyperdata_structure.db";
    private static final int DB_VERSION = 1;

    public StructureDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + StructureContract.TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + StructureContract.Columns.NAME + " TEXT, "
                + StructureContract.Columns.CONTENT + " TEXT, "
                + StructureContract.Columns.VALID_PERIOD + " INTEGER, "
                + StructureContract.Columns.TIMESTAMP + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + StructureContract.TABLE);
        onCreate(db);
    }
}
