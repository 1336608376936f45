/*
 * Keeps memory-boost bookkeeping (clean timestamps, a clean count, two per-session flags, cleaned
 * sizes and a list of ignored package names) in a settings store named "optimizer_memory_boost",
 * and exposes static helpers that reach it through Reply.call on a content URI built from the
 * app's package name. Each setter packs one value into a Bundle under an EXTRA_ key, and each
 * getter sends a null Bundle and reads the same EXTRA_ key from the reply, falling back to 0,
 * false or an empty list when the reply is null. The call override dispatches on the method
 * string, writing or reading one PREF_ key per method. The ignore-list branches call back into
 * getIgnoreList, so editing the list passes through call twice.
 */
package com.bridazo.test.module.memoryboost.normalboost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.Reply;
import com.priledor.style.picscollage.SettingsStore;

import java.util.ArrayList;

/**
 * Serves data only through call; the cursor-based ContentProvider methods are stubs.
 */
public class NormalBoostProvider extends ContentProvider {

    private static Uri buildBoostUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".memory_boost/");
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here, because call opens the settings store by name on every request.
        return true;
    }

    public static long getRealCleanTime() {
        // A null reply is read as 0, the same value the provider returns when no time was ever
        // stored.
        Bundle result = Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_GET_MEMORY_REAL_CLEAN_TIME", null);
        if (result == null) {
            return 0;
        }
        return result.getLong("EXTRA_MEMORY_REAL_CLEAN_TIME");
    }

    public static void setRealCleanTime() {
        Bundle extras = new Bundle();
        // The timestamp comes from the caller's clock at the moment of the call; the provider
        // stores it unchanged.
        extras.putLong("EXTRA_MEMORY_REAL_CLEAN_TIME", System.currentTimeMillis());
        Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_SET_MEMORY_REAL_CLEAN_TIME", extras);
    }

    public static long getRealCleanSessionEndTime() {
        Bundle result = Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_GET_MEMORY_REAL_CLEAN_SESSION_END_TIME", null);
        if (result == null) {
            return 0;
        }
        return result.getLong("EXTRA_MEMORY_REAL_CLEAN_SESSION_END_TIME");
    }

    /**
     * Plain pass-through to getRealCleanSessionEndTime, with the same 0 fallback.
     */
    public static long getSessionEndTime() {
        long result = getRealCleanSessionEndTime();
        return result;
    }

    public static void setRealCleanSessionEndTime() {
        Bundle extras = new Bundle();
        // Records the current time as the session end; the receiver calls this only when a real
        // clean happened in the session.
        extras.putLong("EXTRA_MEMORY_REAL_CLEAN_SESSION_END_TIME", System.currentTimeMillis());
        Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_SET_MEMORY_REAL_CLEAN_SESSION_END_TIME", extras);
    }

    /**
     * The value is stored as given and overwrites the previous one; no maximum is computed despite
     * the parameter name.
     */
    public static void setLastCleanedSize(long maxLastCleanedSize) {
        Bundle extras = new Bundle();
        extras.putLong("EXTRA_LAST_CLEAN_SIZE", maxLastCleanedSize);
        Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_SET_LAST_CLEANED_SIZE", extras);
    }

    /**
     * Overwrites the stored count rather than adding to it, so a caller that wants to increment
     * must read getRealCleanCount first and write back the new total.
     */
    public static void setRealCleanCount(int count) {
        Bundle extras = new Bundle();
        extras.putInt("EXTRA_MEMORY_CLEAN_COUNT", count);
        Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_SET_MEMORY_REAL_CLEAN_COUNT", extras);
    }

    public static int getRealCleanCount() {
        Bundle result = Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_GET_MEMORY_REAL_CLEAN_COUNT", null);
        if (result == null) {
            return 0;
        }
        return result.getInt("EXTRA_MEMORY_CLEAN_COUNT");
    }

    public static void setRealCleanInCurrentSession(boolean isRealCleanInCurrentSession) {
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRA_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION", isRealCleanInCurrentSession);
        Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_SET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION", extras);
    }

    public static boolean isRealCleanInCurrentSession() {
        // A null reply gives false, matching the provider's own default for this flag.
        Bundle result = Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_GET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION", null);
        if (result == null) {
            return false;
        }
        return result.getBoolean("EXTRA_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION");
    }

    public static boolean isCleanValidInCurrentSession() {
        Bundle result = Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_GET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION", null);
        if (result == null) {
            return false;
        }
        return result.getBoolean("EXTRA_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION");
    }

    public static void setCleanValidInCurrentSession(boolean isCleanValidInCurrentSession) {
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRA_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION", isCleanValidInCurrentSession);
        Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_SET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION", extras);
    }

    /**
     * Takes a Context, unlike most helpers, so call can reuse it with getContext(); a null reply
     * yields a new empty list the caller may modify.
     */
    public static ArrayList<String> getIgnoreList(Context context) {
        Bundle result = Reply.call(buildBoostUri(context), "METHOD_GET_MEMORY_BOOST_IGNORE_LIST", null);
        if (result == null) {
            return new ArrayList<>();
        }
        return result.getStringArrayList("PREF_KEY_IGNORE_LIST");
    }

    /**
     * Duplicates are filtered by the provider, so callers can pass names already on the list.
     */
    public static void addToIgnoreList(Context context, ArrayList<String> packageNames) {
        Bundle extras = new Bundle();
        extras.putStringArrayList("EXTRA_APP_ADD_TO_IGNORE_LIST", packageNames);
        Reply.call(buildBoostUri(context), "METHOD_ADD_MEMORY_BOOST_IGNORE_LIST", extras);
    }

    /**
     * Removing a name that is not on the list leaves the stored list as it was.
     */
    public static void removeFromIgnoreList(Context context, String packageName) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_APP_REMOVE_FROM_IGNORE_LIST", packageName);
        Reply.call(buildBoostUri(context), "METHOD_REMOVE_APP_FROM_BOOST_IGNORE_LIST", extras);
    }

    public static void setMemorySizeBeforeClean(long memorySizeBeforeClean) {
        Bundle extras = new Bundle();
        extras.putLong("EXTRA_MEMORY_SIZE_BEFORE_CLEAN", memorySizeBeforeClean);
        Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_SET_MEMORY_SIZE_BEFORE_CLEAN", extras);
    }

    /**
     * Returns 0 when the reply is null or nothing was stored.
     */
    public static long getMemorySizeBeforeClean() {
        Bundle result = Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_GET_MEMORY_SIZE_BEFORE_CLEAN", null);
        if (result == null) {
            return 0;
        }
        return result.getLong("EXTRA_MEMORY_SIZE_BEFORE_CLEAN");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Setter branches and unrecognised method names return this Bundle empty.
        Bundle bundle = new Bundle();
        if (TextUtils.equals(method, "METHOD_SET_MEMORY_REAL_CLEAN_TIME")) {
            // A missing extra stores 0 rather than failing.
            long realCleanTime = extras.getLong("EXTRA_MEMORY_REAL_CLEAN_TIME", 0);
            SettingsStore.createWithName(getContext(),"optimizer_memory_boost").putLong("PREF_REAL_CLEAN_TIME", realCleanTime);
        } else if (TextUtils.equals(method, "METHOD_GET_MEMORY_REAL_CLEAN_TIME")) {
            long realCleanTime =  SettingsStore.createWithName(getContext(),"optimizer_memory_boost").getLong("PREF_REAL_CLEAN_TIME", 0L);
            bundle.putLong("EXTRA_MEMORY_REAL_CLEAN_TIME", realCleanTime);
        } else if (TextUtils.equals(method, "METHOD_GET_MEMORY_REAL_CLEAN_RESULT_PERCENT")) {
            // Defaults to 30 until a percent has been stored.
            int realCleanPercent =  SettingsStore.createWithName(getContext(),"optimizer_memory_boost").getInt("PREF_REAL_CLEAN_RESULT_PERCENT", 30);
            bundle.putInt("EXTRA_MEMORY_REAL_CLEAN_RESULT_PERCENT", realCleanPercent);
        } else if (TextUtils.equals(method, "METHOD_SET_MEMORY_REAL_CLEAN_RESULT_PERCENT")) {
            // Bundle.getInt with no default gives 0 when the extra is absent, so a missing value
            // stores 0.
            int realCleanResultPercent = extras.getInt("EXTRA_MEMORY_REAL_CLEAN_RESULT_PERCENT");
            SettingsStore.createWithName(getContext(),"optimizer_memory_boost").putInt("PREF_REAL_CLEAN_RESULT_PERCENT", realCleanResultPercent);
        } else if (TextUtils.equals(method, "METHOD_GET_MEMORY_REAL_CLEAN_SESSION_END_TIME")) {
            long realCleanSessionEndTime =  SettingsStore.createWithName(getContext(),"optimizer_memory_boost").getLong("PREF_REAL_CLEAN_SESSION_END_TIME", 0L);
            bundle.putLong("EXTRA_MEMORY_REAL_CLEAN_SESSION_END_TIME", realCleanSessionEndTime);
        } else if (TextUtils.equals(method, "METHOD_SET_MEMORY_REAL_CLEAN_SESSION_END_TIME")) {
            long realCleanSessionEndTime = extras.getLong("EXTRA_MEMORY_REAL_CLEAN_SESSION_END_TIME", 0);
            SettingsStore.createWithName(getContext(),"optimizer_memory_boost").putLong("PREF_REAL_CLEAN_SESSION_END_TIME", realCleanSessionEndTime);
        } else if (TextUtils.equals(method, "METHOD_GET_MEMORY_BOOST_IGNORE_LIST")) {
            // The list is kept as one comma-joined string; "a,b" yields [a, b].
            String string =  SettingsStore.createWithName(getContext(),"optimizer_memory_boost").getString("PREF_KEY_IGNORE_LIST", "");
            String[] ignoreListString = string.split(",");
            ArrayList<String> ignoreLists = new ArrayList<>();
            for (String item : ignoreListString) {
                // Drops empty tokens, such as the single "" that splitting an empty stored string
                // produces.
                if (!item.equals("")) {
                    ignoreLists.add(item);
                }
            }
            bundle.putStringArrayList("PREF_KEY_IGNORE_LIST", ignoreLists);
        } else if (TextUtils.equals(method, "METHOD_ADD_MEMORY_BOOST_IGNORE_LIST")) {
            ArrayList<String> packagenames = extras.getStringArrayList("EXTRA_APP_ADD_TO_IGNORE_LIST");
            // Fetches the current list through the static helper, which re-enters call with the
            // GET method.
            ArrayList<String> ignoreList = getIgnoreList(getContext());
            // The contains check also removes repeats within the incoming list: stored [a] plus
            // incoming [a, b, b] gives [a, b].
            for (String packagename : packagenames) {
                if (!ignoreList.contains(packagename)) {
                    ignoreList.add(packagename);
                }
            }
            // The comma split in the GET branch reverses this join as long as no entry contains a
            // comma.
            SettingsStore.createWithName(getContext(),"optimizer_memory_boost").putString("PREF_KEY_IGNORE_LIST", TextUtils.join(",",ignoreList));
        } else if (TextUtils.equals(method, "METHOD_REMOVE_APP_FROM_BOOST_IGNORE_LIST")) {
            String packagename = extras.getString("EXTRA_APP_REMOVE_FROM_IGNORE_LIST");
            ArrayList<String> ignoreList = getIgnoreList(getContext());
            // ArrayList.remove(Object) drops only the first match, and the list is rewritten even
            // when nothing matched.
            ignoreList.remove(packagename);
            SettingsStore.createWithName(getContext(),"optimizer_memory_boost").putString("PREF_KEY_IGNORE_LIST", TextUtils.join(",",ignoreList));
        } else if (TextUtils.equals(method, "METHOD_SET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION")) {
            boolean isCleanValidInCurrentSession = extras.getBoolean("EXTRA_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION");
            SettingsStore.createWithName(getContext(),"optimizer_memory_boost").putBoolean("PREF_CLEAN_VALID_IN_CURRENT_SESSION", isCleanValidInCurrentSession);
        } else if (TextUtils.equals(method, "METHOD_GET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION")) {
            boolean isCleanValidInCurrentSession =  SettingsStore.createWithName(getContext(),"optimizer_memory_boost").getBoolean("PREF_CLEAN_VALID_IN_CURRENT_SESSION", false);
            bundle.putBoolean("EXTRA_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION", isCleanValidInCurrentSession);
        } else if (TextUtils.equals(method, "METHOD_SET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION")) {
            boolean isRealCleanInCurrentSession = extras.getBoolean("EXTRA_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION", false);
            SettingsStore.createWithName(getContext(),"optimizer_memory_boost").putBoolean("PREF_REAL_CLEAN_IN_CURRENT_SESSION", isRealCleanInCurrentSession);
        } else if (TextUtils.equals(method, "METHOD_GET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION")) {
            boolean isRealCleanInCurrentSession =  SettingsStore.createWithName(getContext(),"optimizer_memory_boost").getBoolean("PREF_REAL_CLEAN_IN_CURRENT_SESSION", false);
            bundle.putBoolean("EXTRA_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION", isRealCleanInCurrentSession);
        } else if (TextUtils.equals(method, "METHOD_SET_MEMORY_REAL_CLEAN_COUNT")) {
            int realCleanCount = extras.getInt("EXTRA_MEMORY_CLEAN_COUNT", 0);
            // A missing extra stores a count of 0.
            SettingsStore.createWithName(getContext(),"optimizer_memory_boost").putInt("PREF_REAL_CLEAN_COUNT", realCleanCount);
        } else if (TextUtils.equals(method, "METHOD_GET_MEMORY_REAL_CLEAN_COUNT")) {
            int realCleanCount =  SettingsStore.createWithName(getContext(),"optimizer_memory_boost").getInt("PREF_REAL_CLEAN_COUNT", 0);
            bundle.putInt("EXTRA_MEMORY_CLEAN_COUNT", realCleanCount);
        } else if (TextUtils.equals(method, "METHOD_SET_LAST_CLEANED_SIZE")) {
            long lastCleanedSize = extras.getLong("EXTRA_LAST_CLEAN_SIZE");
            SettingsStore.createWithName(getContext(),"optimizer_memory_boost").putLong("PREF_LAST_CLEAN_SIZE", lastCleanedSize);
        } else if (TextUtils.equals(method, "METHOD_GET_LAST_CLEANED_SIZE")) {
            long lastCleanedSize =  SettingsStore.createWithName(getContext(),"optimizer_memory_boost").getLong("PREF_LAST_CLEAN_SIZE", 0L);
            bundle.putLong("EXTRA_LAST_CLEAN_SIZE", lastCleanedSize);
        } else if (TextUtils.equals(method, "METHOD_SET_MEMORY_SIZE_BEFORE_CLEAN")) {
            long memorySizeBeforeClean = extras.getLong("EXTRA_MEMORY_SIZE_BEFORE_CLEAN");
            SettingsStore.createWithName(getContext(),"optimizer_memory_boost").putLong("PREF_MEMORY_SIZE_BEFORE_CLEAN", memorySizeBeforeClean);
        } else if (TextUtils.equals(method, "METHOD_GET_MEMORY_SIZE_BEFORE_CLEAN")) {
            long memorySizeBeforeClean =  SettingsStore.createWithName(getContext(),"optimizer_memory_boost").getLong("PREF_MEMORY_SIZE_BEFORE_CLEAN", 0L);
            bundle.putLong("EXTRA_MEMORY_SIZE_BEFORE_CLEAN", memorySizeBeforeClean);
        } else if (TextUtils.equals(method, "METHOD_MARK_BOOSTED_TO_DONE")) {
            // Only ever sets the flag to true; no branch here clears it.
            SettingsStore.createWithName(getContext(),"optimizer_memory_boost").putBoolean("PREF_KEY_HAS_BOOSTED_TO_DONE", true);
        } else if (TextUtils.equals(method, "METHOD_HAS_BOOSTED_TO_DONE")) {
            boolean hasBoostedToDone =  SettingsStore.createWithName(getContext(),"optimizer_memory_boost").getBoolean("PREF_KEY_HAS_BOOSTED_TO_DONE", false);
            bundle.putBoolean("EXTRA_HAS_BOOSTED_TO_DONE", hasBoostedToDone);
        }
        return bundle;
    }

    /**
     * No table backs this provider; query, getType and insert return null, delete and update
     * report 0 rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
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

    /**
     * Needs no extras, since the provider always writes true for this method.
     */
    public static void markBoostedToDone() {
        Reply.call(buildBoostUri(AppContext.getInstance()), "METHOD_MARK_BOOSTED_TO_DONE", null);
    }
}
