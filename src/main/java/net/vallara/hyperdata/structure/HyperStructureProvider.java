package net.vallara.hyperdata.structure;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.priledor.style.picscollage.StructureContract;
import com.priledor.style.picscollage.StructureDbHelper;

public class HyperStructureProvider extends ContentProvider {
    public static String authoritySuffix = ".hyperdata.structure";
    public static String structureInfoPath = "StructureInfo";
    public static long invalidTimestamp = -1;
    public static int structureInfoMatchCode = 101;

    private StructureDbHelper dbHelper;
    private SQLiteDatabase database;
    private UriMatcher uriMatcher;

    /**
     * The matcher is created empty here and gets its one path in onCreate, where a Context is
     * available to derive the authority.
     */
    public HyperStructureProvider() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        uriMatcher.addURI(getAuthority(getContext()), structureInfoPath, structureInfoMatchCode);
        dbHelper = new StructureDbHelper(getContext());
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if(uriMatcher.match(uri) == structureInfoMatchCode){
            return database.query("STRUCTURE_INFO_TABLE", projection, selection, selectionArgs, null, null, sortOrder);
        }
        else{
            return null;
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if(uriMatcher.match(uri) == structureInfoMatchCode){
            long id = database.insert("STRUCTURE_INFO_TABLE", "", values);
            // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI; otherwise the
            // new row id is appended, e.g. .../StructureInfo/7.
            return id == -1 ? null : ContentUris.withAppendedId(uri, id);
        }
        else{
            return null;
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if(uriMatcher.match(uri) == structureInfoMatchCode){
            return database.delete("STRUCTURE_INFO_TABLE", selection, selectionArgs);
        }
        else{
            return 0;
        }
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A URI that does not match returns -1 without touching the database.
        if(uriMatcher.match(uri) == structureInfoMatchCode){
        }
        else{
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = database.query("STRUCTURE_INFO_TABLE", null, selection, selectionArgs, null, null, null);
            if(cursor != null && cursor.getCount() > 0) {
                // Only the first matching row's VALID_PERIOD and TIMESTAMP are checked, compared
                // in milliseconds against System.currentTimeMillis().
                if(cursor.moveToFirst()){
                    int validPeriodIndex = cursor.getColumnIndex(StructureContract.Columns.VALID_PERIOD);
                    int timestampIndex = cursor.getColumnIndex(StructureContract.Columns.TIMESTAMP);
                    long validPeriod = cursor.getLong(validPeriodIndex);
                    long timestamp = cursor.getLong(timestampIndex);
                    long now = System.currentTimeMillis();
                    // abs makes a future timestamp count like a past one. E.g. with validPeriod
                    // 5000, a row stamped 1000 ms ago returns -1, and one stamped 6000 ms ago lets
                    // every row matching the selection be updated.
                    long dur = Math.abs(now - timestamp);
                    // The stored entry is only replaced once its valid period has passed
                    if(dur <= validPeriod){
                        return -1;
                    }
                    else{
                        return database.update("STRUCTURE_INFO_TABLE", values, selection, selectionArgs);
                    }
                }
            }
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // Reached when no row matches the selection: the values are inserted instead, and the new
        // row id (or -1 on failure), cast to int, is returned in place of an update count.
        long code = database.insert("STRUCTURE_INFO_TABLE", null, values);
        return (int)code;
    }


    private static String getAuthority(Context context){
        return context.getPackageName() + authoritySuffix;
    }

    /**
     * The authority comes from the caller's package name, so this URI names the provider of the
     * app whose context is passed.
     */
    public static Uri getContentUri(Context context){
        String uriString = ContentResolver.SCHEME_CONTENT + "://" + getAuthority(context);
        Uri providerUri = Uri.parse(uriString);
        Uri uri = Uri.withAppendedPath(providerUri, structureInfoPath);
        return uri;
    }
}
