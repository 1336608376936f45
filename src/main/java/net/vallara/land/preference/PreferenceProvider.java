package net.vallara.land.preference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.priledor.style.picscollage.Logger4;

public class PreferenceProvider extends ContentProvider {
    private static final String TAG = "PreferenceProvider";
    /**
     * Cached on the first getBaseUri call; later calls return it whatever context they pass.
     */
    private static Uri baseUri;

    public static Uri getBaseUri(Context context) {
        if (baseUri == null) {
            baseUri = Uri.parse("content://" + context.getPackageName() + ".framework_preference");
        }
        return baseUri;
    }

    public PreferenceProvider() {
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // getContext() is null until the provider is attached, and callers then get null instead
        // of a bundle.
        if (getContext() == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        String fileName = extras.getString("EXTRA_FILE_NAME");
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences pref = getContext().getSharedPreferences(fileName, 0);
        // A method string that matches no case returns the empty bundle.
        switch (method) {
            // Clear and remove send no change notification, unlike the puts, so observers of the
            // affected keys are not told.
            case "METHOD_CLEAR":
                Logger4.info(TAG, fileName + " - provider clear from SP");
                pref.edit().clear().apply();
                break;
            case "METHOD_REMOVE":
                String key = extras.getString("EXTRA_KEY");
                pref.edit().remove(key).apply();
                break;
            case "METHOD_GET_INT":
                // If the caller left out EXTRA_DEFAULT_VALUE, Bundle returns its own default: 0
                // for getInt, null for getString, false for getBoolean.
                bundle.putInt("EXTRA_VALUE", pref.getInt(extras.getString("EXTRA_KEY"), extras.getInt("EXTRA_DEFAULT_VALUE")));
                break;
            case "METHOD_GET_STRING":
                bundle.putString("EXTRA_VALUE", pref.getString(extras.getString("EXTRA_KEY"), extras.getString("EXTRA_DEFAULT_VALUE")));
                break;
            case "METHOD_GET_LONG":
                bundle.putLong("EXTRA_VALUE", pref.getLong(extras.getString("EXTRA_KEY"), extras.getLong("EXTRA_DEFAULT_VALUE")));
                break;
            case "METHOD_GET_FLOAT":
                bundle.putFloat("EXTRA_VALUE", pref.getFloat(extras.getString("EXTRA_KEY"), extras.getFloat("EXTRA_DEFAULT_VALUE")));
                break;
            case "METHOD_GET_BOOLEAN":
                bundle.putBoolean("EXTRA_VALUE", pref.getBoolean(extras.getString("EXTRA_KEY"), extras.getBoolean("EXTRA_DEFAULT_VALUE")));
                break;
            case "METHOD_PUT_INT":
                key = extras.getString("EXTRA_KEY");
                pref.edit().putInt(key, extras.getInt("EXTRA_VALUE")).apply();
                // The notification comes after apply(), which has already updated the in-memory
                // preferences, so an observer that reads back through METHOD_GET_INT sees the new
                // value even before it reaches disk.
                notifyChange2(fileName, key);
                break;
            case "METHOD_PUT_STRING":
                key = extras.getString("EXTRA_KEY");
                pref.edit().putString(key, extras.getString("EXTRA_VALUE")).apply();
                notifyChange2(fileName, key);
                break;
            case "METHOD_PUT_FLOAT":
                key = extras.getString("EXTRA_KEY");
                pref.edit().putFloat(key, extras.getFloat("EXTRA_VALUE")).apply();
                notifyChange2(fileName, key);
                break;
            case "METHOD_PUT_LONG":
                key = extras.getString("EXTRA_KEY");
                pref.edit().putLong(key, extras.getLong("EXTRA_VALUE")).apply();
                notifyChange2(fileName, key);
                break;
            case "METHOD_PUT_BOOLEAN":
                key = extras.getString("EXTRA_KEY");
                pref.edit().putBoolean(key, extras.getBoolean("EXTRA_VALUE")).apply();
                notifyChange2(fileName, key);
                break;
            case "METHOD_CONTAINS":
                key = extras.getString("EXTRA_KEY");
                // The result is stored under the key's own name, not under EXTRA_VALUE, so the
                // caller must read it back with that key.
                bundle.putBoolean(key, pref.contains(key));
                break;
        }
        return bundle;
    }

    private void notifyChange2(String fileName, String key) {
        getContext().getContentResolver().notifyChange(Uri.parse(getBaseUri(getContext()).toString() + "/" + fileName + "/" + key), null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public static void registerObserver(Context context, ContentObserver observer, String fileName, String key) {
        // notifyForDescendants is false, so the observer fires only for this exact file and key.
        context.getContentResolver().registerContentObserver(Uri.parse(getBaseUri(context) + "/" + fileName + "/" + key), false, observer);
    }

    public static void unregisterObserver(Context context, ContentObserver observer) {
        // Any exception from unregistering is ignored.
        try {
            context.getContentResolver().unregisterContentObserver(observer);
        } catch (Exception e) {
        }
    }
}
