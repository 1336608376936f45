package com.bridazo.test.module.cpucooler;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.Reply;
import com.priledor.style.picscollage.SettingsStore;

/**
 * Keeps the CPU cooler's state in the "optimizer_cpu_cooler" settings store, in the provider's
 * process: when it last scanned and cooled, whether it cooled in this session, the cooldown level
 * shown, and how many times it cooled. The static helpers reach call() through Reply.call, the
 * way the boost and battery saver providers are reached.
 */
public class CpuContentProvider extends ContentProvider {

    private static final String PREF_NAME = "optimizer_cpu_cooler";
    private static final String METHOD_GET = "METHOD_GET";
    private static final String METHOD_PUT = "METHOD_PUT";
    private static final String METHOD_INCREMENT = "METHOD_INCREMENT";
    private static final String EXTRA_KEY = "EXTRA_KEY";
    private static final String EXTRA_VALUE = "EXTRA_VALUE";

    private static final String PREF_LAST_CLEANED_TIME = "PREF_LAST_CLEANED_TIME";
    private static final String PREF_LAST_CLEANED_SESSION_END_TIME = "PREF_LAST_CLEANED_SESSION_END_TIME";
    private static final String PREF_LAST_SCAN_TIME = "PREF_LAST_SCAN_TIME";
    private static final String PREF_HAS_CLEANED_IN_SESSION = "PREF_HAS_CLEANED_IN_SESSION";
    private static final String PREF_CLEAN_RESULT_VALID_IN_SESSION = "PREF_CLEAN_RESULT_VALID_IN_SESSION";
    private static final String PREF_COOLDOWN_TEMPERATURE = "PREF_COOLDOWN_TEMPERATURE";
    private static final String PREF_CLEAN_COUNT = "PREF_CLEAN_COUNT";

    private static Uri uri() {
        return Uri.parse("content://" + AppContext.getContext().getPackageName() + ".cpu_cooler/");
    }

    /** The stored value, 0 when nothing is stored or the provider can't be reached. */
    private static long get(String key) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_KEY, key);
        Bundle result = Reply.call(uri(), METHOD_GET, extras);
        return result == null ? 0 : result.getLong(EXTRA_VALUE);
    }

    private static void put(String key, long value) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_KEY, key);
        extras.putLong(EXTRA_VALUE, value);
        Reply.call(uri(), METHOD_PUT, extras);
    }

    public static long getLastCleanedTime() {
        return get(PREF_LAST_CLEANED_TIME);
    }

    public static void setLastCleanedTime(long time) {
        put(PREF_LAST_CLEANED_TIME, time);
    }

    public static long getLastCleanedSessionEndTime() {
        return get(PREF_LAST_CLEANED_SESSION_END_TIME);
    }

    public static void setLastCleanedSessionEndTime(long time) {
        put(PREF_LAST_CLEANED_SESSION_END_TIME, time);
    }

    public static long getLastScanTime() {
        return get(PREF_LAST_SCAN_TIME);
    }

    public static void setLastScanTime(long time) {
        put(PREF_LAST_SCAN_TIME, time);
    }

    public static boolean hasCleanedInSession() {
        return get(PREF_HAS_CLEANED_IN_SESSION) != 0;
    }

    public static void setHasCleanedInSession(boolean cleaned) {
        put(PREF_HAS_CLEANED_IN_SESSION, cleaned ? 1 : 0);
    }

    public static boolean isCleanResultValidInSession() {
        return get(PREF_CLEAN_RESULT_VALID_IN_SESSION) != 0;
    }

    public static void setCleanResultValidInSession(boolean valid) {
        put(PREF_CLEAN_RESULT_VALID_IN_SESSION, valid ? 1 : 0);
    }

    public static int getCooldownTemperature() {
        return (int) get(PREF_COOLDOWN_TEMPERATURE);
    }

    public static void setCooldownTemperature(int level) {
        put(PREF_COOLDOWN_TEMPERATURE, level);
    }

    public static int getCleanCount() {
        return (int) get(PREF_CLEAN_COUNT);
    }

    public static void incrementCleanCount() {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_KEY, PREF_CLEAN_COUNT);
        Reply.call(uri(), METHOD_INCREMENT, extras);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Reads, writes or increments one value. The increment runs here, under the lock, so two
     * processes never lose a count.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        if (extras == null) {
            return bundle;
        }
        SettingsStore store = SettingsStore.createWithName(getContext(), PREF_NAME);
        String key = extras.getString(EXTRA_KEY);
        synchronized (CpuContentProvider.class) {
            if (TextUtils.equals(method, METHOD_GET)) {
                bundle.putLong(EXTRA_VALUE, store.getLong(key, 0L));
            } else if (TextUtils.equals(method, METHOD_PUT)) {
                store.putLong(key, extras.getLong(EXTRA_VALUE));
            } else if (TextUtils.equals(method, METHOD_INCREMENT)) {
                store.putLong(key, store.getLong(key, 0L) + 1);
            }
        }
        return bundle;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
}
