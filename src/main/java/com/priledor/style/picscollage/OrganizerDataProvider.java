package com.priledor.style.picscollage;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The notification organizer's store: the notifications it blocked (table "notifications"), the
 * apps left unblocked, and the time of the last "blocked" toast. Callers reach it through the URIs
 * below, by query/insert/delete and by call().
 */
public class OrganizerDataProvider extends ContentProvider {
    private static final String TABLE = "notifications";
    private static final String PREFS = "notification_organizer_data";
    private static final String KEY_UNBLOCKED = "unblocked_apps";
    private static final String KEY_TOAST_TIME = "last_toast_time";

    private SQLiteOpenHelper helper;

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".notification_organizer_data";
    }

    public static Uri getBaseUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/");
    }

    public static Uri getNotificationsUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), TABLE);
    }

    public static Uri getUnblockedUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "unblocked");
    }

    public static Uri getToastTimeUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "toast_time");
    }

    public static Uri getSettingsUri(Context context) {
        return Uri.withAppendedPath(getBaseUri(context), "settings");
    }

    /** The blocked notifications, newest first. */
    public static List<NotificationInfo> queryNotifications(Context context) {
        List<NotificationInfo> infos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(getNotificationsUri(context),
                new String[]{"id", "package_name", "title", "text", "post_time"}, null, null, "post_time DESC");
        if (cursor == null) {
            return infos;
        }
        try {
            while (cursor.moveToNext()) {
                NotificationInfo info = new NotificationInfo(cursor.getString(1), cursor.getLong(4), null);
                info.id = cursor.getInt(0);
                info.rowId = cursor.getLong(0);
                info.title = cursor.getString(2);
                info.text = cursor.getString(3);
                infos.add(info);
            }
        } finally {
            cursor.close();
        }
        return infos;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "notification_organizer.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT, "
                        + "title TEXT, text TEXT, post_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        Set<String> unblocked = new HashSet<>(prefs().getStringSet(KEY_UNBLOCKED, new HashSet<String>()));
        switch (method) {
            case "METHOD_GET_UNBLOCKED_APP_LIST":
                result.putStringArrayList("EXTRA_APP_PACKAGE_NAME_LIST", new ArrayList<>(unblocked));
                break;
            case "METHOD_ADD_APP_TO_UNBLOCK_LIST":
            case "METHOD_REMOVE_APP_FROM_UNBLOCK_LIST":
                String packageName = extras == null ? null : extras.getString("EXTRA_APP_PACKAGE_NAME");
                if (packageName != null) {
                    if (method.equals("METHOD_ADD_APP_TO_UNBLOCK_LIST")) {
                        unblocked.add(packageName);
                    } else {
                        unblocked.remove(packageName);
                    }
                    prefs().edit().putStringSet(KEY_UNBLOCKED, unblocked).apply();
                    getContext().getContentResolver().notifyChange(getUnblockedUri(getContext()), null);
                }
                break;
            case "METHOD_GET_LAST_MAKING_TOAST_TIME":
                result.putLong("EXTRA_KEY_TIME_MILLIS", prefs().getLong(KEY_TOAST_TIME, 0));
                break;
            case "METHOD_SET_LAST_MAKING_TOAST_TIME":
                prefs().edit().putLong(KEY_TOAST_TIME, extras.getLong("EXTRA_KEY_TIME_MILLIS")).apply();
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), getNotificationsUri(getContext()));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(getNotificationsUri(getContext()), null);
        return id == -1 ? null : ContentUris.withAppendedId(getNotificationsUri(getContext()), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(getNotificationsUri(getContext()), null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
