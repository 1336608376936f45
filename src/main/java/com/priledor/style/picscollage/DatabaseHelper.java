package com.priledor.style.picscollage;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLite helper opened by file name and schema version, without a cursor factory.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }
}
