package com.priledor.style.picscollage;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The device's media provider as the album reads it (Robolectric has none): MediaStore's images
 * and video tables in SQLite, queried as the provider does, "SELECT .. WHERE (selection) ORDER BY
 * sort", so the album's grouping selection and LIMIT/OFFSET sort orders work as on a phone.
 * bucket_id and bucket_display_name come from the file's folder, as the provider fills them.
 */
public final class TestMediaStore extends ContentProvider {

    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT,"
            + " bucket_display_name TEXT, datetaken INTEGER, date_modified INTEGER, mime_type TEXT, title TEXT,"
            + " _display_name TEXT, _size INTEGER, orientation INTEGER, width INTEGER, height INTEGER,"
            + " description TEXT, resolution TEXT, duration INTEGER, date_added INTEGER)";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images " + COLUMNS);
        db.execSQL("CREATE TABLE video " + COLUMNS);
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPath().contains("/video/") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        StringBuilder sql = new StringBuilder("SELECT ").append(projection == null ? "*" : String.join(", ", projection))
                .append(" FROM ").append(table(uri));
        String where = selection;
        if (uri.getPathSegments().size() > 3) {
            where = "_id = " + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
        }
        if (where != null) {
            sql.append(" WHERE (").append(where).append(")");
        }
        if (sortOrder != null) {
            sql.append(" ORDER BY ").append(sortOrder);
        }
        return db.rawQuery(sql.toString(), args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString("_data"));
        if (!values.containsKey("bucket_id")) {
            values.put("bucket_id", String.valueOf(file.getParent().toLowerCase().hashCode()));
        }
        values.put("bucket_display_name", file.getParentFile().getName());
        if (!values.containsKey("_display_name")) {
            values.put("_display_name", file.getName());
        }
        if (!values.containsKey("_size")) {
            values.put("_size", file.length());
        }
        values.put("date_modified", file.lastModified() / 1000);
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** A photo taken at dateTaken (ms) and saved as dir/name, listed as the camera app lists it. */
    static File add(File dir, String name, int variant, long dateTaken) throws IOException {
        return add(dir, name, TestPhotos.scene(64, 48, variant, 0), dateTaken);
    }

    /** The picture saved as dir/name (a JPEG), taken at dateTaken (ms), as the camera app lists it. */
    static File add(File dir, String name, Bitmap picture, long dateTaken) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        list(file, dateTaken);
        return file;
    }

    /** Lists a picture already on storage, taken at dateTaken (ms), as the media scanner does. */
    static void list(File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("datetaken", dateTaken);
        values.put("mime_type", "image/jpeg");
        values.put("title", file.getName());
        AppContext.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Runs the main looper until the album's work thread has brought about the condition. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deletes the rows and, as the device's media provider does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        try (Cursor rows = db.query(table(uri), new String[]{"_data"}, selection, args, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        int count = db.delete(table(uri), selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().contains("/video/") ? "video/*" : "image/jpeg";
    }
}
