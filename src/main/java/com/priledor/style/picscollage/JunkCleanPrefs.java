/*
 * Persists junk-clean state in one named preference file through SettingsStore: session flags,
 * clean timestamps, running size totals, a clean count, a session id and four ignore lists. Every
 * accessor goes through PrefStore, which opens the named store on each call, so each getter and
 * setter works directly on stored values. The system and ad ignore lists are stored as
 * comma-joined strings, while the residual and cache ignore lists are JSON arrays of objects. Each
 * add or remove reads the whole list, edits it in memory and writes all of it back.
 */
package com.priledor.style.picscollage;

import android.database.ContentObserver;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JunkCleanPrefs {
    private static final String PREF_IS_CLEAN_VALID_IN_CURRENT_SESSION = "PREF_IS_CLEAN_VALID_IN_CURRENT_SESSION";
    private static final String PREF_IS_REAL_CLEAN_IN_CURRENT_SESSION = "PREF_IS_REAL_CLEAN_IN_CURRENT_SESSION";
    private static final String PREF_REAL_CLEAN_IN_SESSION_END_TIME = "PREF_REAL_CLEAN_IN_SESSION_END_TIME";
    private static final String PREF_CLEAN_COUNT = "PREF_CLEAN_COUNT";
    private static final String PREF_LAST_CLEANED_MEMORY_TIME = "PREF_LAST_CLEANED_MEMORY_TIME";
    private static final String PREF_LAST_CLEAN_JUNK_SIZE = "PREF_LAST_CLEAN_JUNK_SIZE";
    private static final String PREF_REAL_CLEAN_TIME = "PREF_REAL_CLEAN_TIME";
    private static final String PREF_TOTAL_CLEANED_JUNK_SIZE = "PREF_TOTAL_CLEANED_JUNK_SIZE";
    private static final String PREF_KYE_JUNK_IGNORE_LIST_SYSTEM_JUNK = "PREF_KYE_JUNK_IGNORE_LIST_SYSTEM_JUNK";
    private static final String PREF_KYE_JUNK_IGNORE_LIST_RESIDUAL_JUNK = "PREF_KYE_JUNK_IGNORE_LIST_RESIDUAL_JUNK";
    private static final String PREF_KYE_JUNK_IGNORE_LIST_CACHE_JUNK = "PREF_KYE_JUNK_IGNORE_LIST_CACHE_JUNK";
    private static final String PREF_KYE_JUNK_IGNORE_LIST_AD_JUNK = "PREF_KYE_JUNK_IGNORE_LIST_AD_JUNK";
    private static final String PREF_JUNK_CLEAN_KEY_SESSION_ID = "PREF_JUNK_CLEAN_KEY_SESSION_ID";

    /**
     * Name of the preference file shared by every PrefStore call and by registerObserver.
     */
    private static final String JUNK_CLEAN_PREFS = "optimizer_junk_clean";
    private static final long memoryShowIntervalMs = ConfigManager.getInt(1, new String[]{"Application", "Modules", "Junk", "MemoryShowInterval"}) * 24 * 60 * 60 * 1000;
    /**
     * Accessors for the "optimizer_junk_clean" preference file
     */
    public static final class PrefStore {
        public static void putBoolean(String key, boolean value) {
            SettingsStore.createWithName(AppContext.getContext(), JUNK_CLEAN_PREFS).commitBoolean(key, value);
        }

        public static boolean getBoolean(String key) {
            return SettingsStore.createWithName(AppContext.getContext(), JUNK_CLEAN_PREFS).getBooleanOrFalse(key);
        }

        public static void putLong(String key, long value) {
            SettingsStore.createWithName(AppContext.getContext(), JUNK_CLEAN_PREFS).commitLong(key, value);
        }

        public static long getLong(String key) {
            return SettingsStore.createWithName(AppContext.getContext(), JUNK_CLEAN_PREFS).getLongOrZero(key);
        }

        public static void putInt(String key, int value) {
            SettingsStore.createWithName(AppContext.getContext(), JUNK_CLEAN_PREFS).commitInt(key, value);
        }

        /**
         * The caller's default is used when the key has no stored value.
         */
        public static int getInt(String key, int defaultValue) {
            return SettingsStore.createWithName(AppContext.getContext(), JUNK_CLEAN_PREFS).getIntOrDefault(key, defaultValue);
        }

        public static void putString(String key, String value) {
            SettingsStore.createWithName(AppContext.getContext(), JUNK_CLEAN_PREFS).commitString(key, value);
        }

        public static String getString2(String key, String defValue) {
            return SettingsStore.createWithName(AppContext.getContext(), JUNK_CLEAN_PREFS).getStringOrDefault(key, defValue);
        }
    }

    public static boolean isCleanValidInSession() {
        return PrefStore.getBoolean(PREF_IS_CLEAN_VALID_IN_CURRENT_SESSION);
    }

    public static boolean isRealCleanInSession() {
        return PrefStore.getBoolean(PREF_IS_REAL_CLEAN_IN_CURRENT_SESSION);
    }

    public static long getLastCleanJunkSize() {
        return PrefStore.getLong(PREF_LAST_CLEAN_JUNK_SIZE);
    }

    public static long getRealCleanInSessionEndTime() {
        return PrefStore.getLong(PREF_REAL_CLEAN_IN_SESSION_END_TIME);
    }

    public static long getRealCleanTime() {
        return PrefStore.getLong(PREF_REAL_CLEAN_TIME);
    }

    public static void setCleanValidInSession(boolean valid) {
        PrefStore.putBoolean(PREF_IS_CLEAN_VALID_IN_CURRENT_SESSION, valid);
    }

    public static void setRealCleanInSession(boolean realClean) {
        PrefStore.putBoolean(PREF_IS_REAL_CLEAN_IN_CURRENT_SESSION, realClean);
    }

    public static void setLastCleanJunkSize(long cleanSize) {
        PrefStore.putLong(PREF_LAST_CLEAN_JUNK_SIZE, cleanSize);
    }

    public static void saveRealCleanInSessionEndTime() {
        PrefStore.putLong(PREF_REAL_CLEAN_IN_SESSION_END_TIME, System.currentTimeMillis());
    }

    public static void saveRealCleanTime() {
        PrefStore.putLong(PREF_REAL_CLEAN_TIME, System.currentTimeMillis());
    }

    public static void incrementCleanCount() {
        // Read-then-write: with no stored count the default 0 is read and 1 is stored.
        int count = PrefStore.getInt(PREF_CLEAN_COUNT, 0);
        PrefStore.putInt(PREF_CLEAN_COUNT, count + 1);
    }

    // The configured interval is in days
    public static boolean isMemoryCleanExpired() {
        long currentTime = System.currentTimeMillis();
        long lastCleanedMemoryTime = PrefStore.getLong(PREF_LAST_CLEANED_MEMORY_TIME);
        // Example: a configured value of 1 gives 1 * 24L * 60 * 60 * 1000 = 86400000 ms; the 24L
        // makes the product long arithmetic, so larger day counts do not wrap as an int.
        return currentTime - lastCleanedMemoryTime
                > ConfigManager.getInt(1, new String[]{"Application", "Modules", "Junk", "MemoryShowInterval"}) * 24L * 60 * 60 * 1000;
    }

    public static void saveLastCleanedMemoryTime() {
        PrefStore.putLong(PREF_LAST_CLEANED_MEMORY_TIME, System.currentTimeMillis());
    }

    public static void addTotalCleanedJunkSize(long size) {
        // Adds to the stored total rather than replacing it, e.g. a stored 500 plus a size of 200
        // stores 700.
        long totalSize = PrefStore.getLong(PREF_TOTAL_CLEANED_JUNK_SIZE) + size;
        PrefStore.putLong(PREF_TOTAL_CLEANED_JUNK_SIZE, totalSize);
    }

    public static List<String> getSystemJunkIgnoreList() {
        String junkIgnoreList = PrefStore.getString2(PREF_KYE_JUNK_IGNORE_LIST_SYSTEM_JUNK, "");
        // Splitting "" yields [""], so the single empty element is dropped below to give an empty
        // list, while "a,b" gives [a, b]; wrapping in ArrayList makes the result growable for the
        // add and remove methods.
        List<String> systemJunkIgnoreList = new ArrayList<String>(Arrays.asList(junkIgnoreList.split(",")));
        if (systemJunkIgnoreList.size() == 1 && TextUtils.isEmpty(systemJunkIgnoreList.get(0))) {
            systemJunkIgnoreList.remove(0);
        }
        return systemJunkIgnoreList;
    }

    public static void addSystemJunkIgnore(String pkgname) {
        // A blank name is skipped so that no empty element enters the joined string.
        if (TextUtils.isEmpty(pkgname)) return;
        List<String> ignoreList = getSystemJunkIgnoreList();
        // Duplicates are not checked: adding "a" twice stores "a,a", and a remove then drops only
        // one copy.
        ignoreList.add(pkgname);
        PrefStore.putString(PREF_KYE_JUNK_IGNORE_LIST_SYSTEM_JUNK, TextUtils.join(",", ignoreList));
    }

    public static void removeSystemJunkIgnore(String pkgname) {
        if (TextUtils.isEmpty(pkgname)) return;
        List<String> ignoreList = getSystemJunkIgnoreList();
        // Only the first match is removed; the break right after the removal ends the for-each
        // before it can step over the changed list.
        for (String item : ignoreList) {
            if (TextUtils.equals(item, pkgname)) {
                ignoreList.remove(item);
                break;
            }
        }
        // The list is written back even when nothing matched.
        PrefStore.putString(PREF_KYE_JUNK_IGNORE_LIST_SYSTEM_JUNK, TextUtils.join(",", ignoreList));
    }

    public static boolean isNoneValue(String value) {
        // Exact, case-sensitive match on "None"; TextUtils.equals returns false for a null value.
        return TextUtils.equals(value, "None");
    }

    public static Set<String> getResidualJunkIgnorePackages() {
        // A set, so repeated package names collapse into one entry.
        Set<String> ignoreApps = new HashSet<String>();
        String residualJunkIgnoreApps = PrefStore.getString2(PREF_KYE_JUNK_IGNORE_LIST_RESIDUAL_JUNK, "");
        if (TextUtils.isEmpty(residualJunkIgnoreApps)) return ignoreApps;
        try {
            JSONArray jsonArray = new JSONArray(residualJunkIgnoreApps);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ignoreApps.add(jsonObject.getString("PACKAGE_NAME"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ignoreApps;
    }

    public static Set<StringPair> getResidualJunkIgnoreApps() {
        // Which entries count as duplicates depends on StringPair's equals and hashCode.
        Set<StringPair> ignoreApps = new HashSet<StringPair>();
        String residualJunkIgnoreApps = PrefStore.getString2(PREF_KYE_JUNK_IGNORE_LIST_RESIDUAL_JUNK, "");
        if (TextUtils.isEmpty(residualJunkIgnoreApps)) return ignoreApps;
        try {
            JSONArray jsonArray = new JSONArray(residualJunkIgnoreApps);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ignoreApps.add(new StringPair(jsonObject.getString("PACKAGE_NAME"), jsonObject.getString("APP_NAME")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ignoreApps;
    }

    private static void saveResidualJunkIgnoreApps(Set<StringPair> ignoreApps) {
        JSONArray jsonArray = new JSONArray();
        // The whole array is rebuilt from the set in its iteration order; put at index length()
        // appends, and an entry whose put throws is skipped while the others are still saved.
        for (StringPair pair : ignoreApps) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("PACKAGE_NAME", pair.getFirst());
                jsonObject.put("APP_NAME", pair.getSecond());
                jsonArray.put(jsonArray.length(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PrefStore.putString(PREF_KYE_JUNK_IGNORE_LIST_RESIDUAL_JUNK, jsonArray.toString());
    }

    public static void addResidualJunkIgnoreApp(StringPair pair) {
        // The guard calls toString on the pair, so a null pair throws NullPointerException here.
        if (TextUtils.isEmpty(pair.toString())) return;
        Set<StringPair> ignoreList = getResidualJunkIgnoreApps();
        ignoreList.add(pair);
        saveResidualJunkIgnoreApps(ignoreList);
    }

    public static void removeResidualJunkIgnoreApp(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) return;
        Set<StringPair> ignoreList = getResidualJunkIgnoreApps();
        // Matches on the package name only, ignoring the app name, and removes the first match
        // before breaking out of the loop.
        for (StringPair pair : ignoreList) {
            if (TextUtils.equals(pair.getFirst(), pkgName)) {
                ignoreList.remove(pair);
                break;
            }
        }
        saveResidualJunkIgnoreApps(ignoreList);
    }

    public static List<IgnoreRule> getCacheJunkIgnoreApps() {
        // Expected form: an array of objects with PACKAGE_NAME, APP_NAME and a CACHE_JUNK array of
        // CACHE_TYPE objects, as written by saveCacheJunkIgnoreApps; an object without CACHE_JUNK
        // throws and ends parsing, keeping the rules read before it.
        List<IgnoreRule> ignoreApps = new ArrayList<IgnoreRule>();
        String ignoreAppsString = PrefStore.getString2(PREF_KYE_JUNK_IGNORE_LIST_CACHE_JUNK, "");
        if (TextUtils.isEmpty(ignoreAppsString)) return ignoreApps;
        try {
            JSONArray jsonArray = new JSONArray(ignoreAppsString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                IgnoreRule rule = new IgnoreRule(jsonObject.getString("PACKAGE_NAME"), jsonObject.getString("APP_NAME"));
                JSONArray items = jsonObject.getJSONArray("CACHE_JUNK");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    rule.addItem(item.getString("CACHE_TYPE"));
                }
                ignoreApps.add(rule);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ignoreApps;
    }

    private static void saveCacheJunkIgnoreApps(List<IgnoreRule> ignoreApps) {
        JSONArray jsonArray = new JSONArray();
        for (IgnoreRule rule : ignoreApps) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("PACKAGE_NAME", rule.getPackageName());
                // APP_NAME is written from getKeyName and read back as IgnoreRule's second
                // constructor argument, so these two must keep matching roles.
                jsonObject.put("APP_NAME", rule.getKeyName());

                JSONArray junks = new JSONArray();
                for (int i = 0; i < rule.getItems().size(); i++) {
                    String item = rule.getItems().get(i);
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("CACHE_TYPE", item);
                    junks.put(junks.length(), itemJson);
                }
                jsonObject.put("CACHE_JUNK", junks);
                jsonArray.put(jsonArray.length(), jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PrefStore.putString(PREF_KYE_JUNK_IGNORE_LIST_CACHE_JUNK, jsonArray.toString());
    }

    public static void addCacheJunkIgnoreApp(IgnoreRule ignoreRule) {
        if (TextUtils.isEmpty(ignoreRule.toString())) return;
        List<IgnoreRule> ignoreList = getCacheJunkIgnoreApps();

        boolean isInList = false;
        // An existing rule found by IgnoreRule.equals is merged instead of adding a second rule;
        // addAll appends without removing duplicates, e.g. [A] merged with [A, B] becomes [A, A,
        // B].
        for (IgnoreRule rule : ignoreList) {
            if (rule.equals(ignoreRule)) {
                isInList = true;
                rule.items.addAll(ignoreRule.getItems());
                break;
            }
        }
        if (!isInList) {
            ignoreList.add(ignoreRule);
        }
        saveCacheJunkIgnoreApps(ignoreList);
    }

    public static void removeCacheJunkIgnoreApp(IgnoreRule ignoreRule) {
        if (TextUtils.isEmpty(ignoreRule.toString())) return;
        List<IgnoreRule> ignoreList = getCacheJunkIgnoreApps();

        for (IgnoreRule rule : ignoreList) {
            // Matches by package name only, while the add path above uses equals.
            if (TextUtils.equals(rule.getPackageName(), ignoreRule.getPackageName())) {
                // removeAll drops every copy of each given type, e.g. [A, A, B] minus [A] leaves
                // [B]; a rule left with no items is removed, so empty rules are never saved.
                rule.items.removeAll(ignoreRule.getItems());
                if (rule.getItems().isEmpty()) {
                    ignoreList.remove(rule);
                }
                break;
            }
        }
        saveCacheJunkIgnoreApps(ignoreList);
    }

    public static List<String> getAdJunkIgnoreList() {
        String junkIgnoreList = PrefStore.getString2(PREF_KYE_JUNK_IGNORE_LIST_AD_JUNK, "");
        // Same comma format and empty-string handling as the system list.
        List<String> adJunkIgnoreList = new ArrayList<String>(Arrays.asList(junkIgnoreList.split(",")));
        if (adJunkIgnoreList.size() == 1 && TextUtils.isEmpty(adJunkIgnoreList.get(0))) {
            adJunkIgnoreList.remove(0);
        }
        return adJunkIgnoreList;
    }

    public static void addAdJunkIgnore(String pkgname) {
        if (TextUtils.isEmpty(pkgname)) return;
        List<String> ignoreList = getAdJunkIgnoreList();
        ignoreList.add(pkgname);
        PrefStore.putString(PREF_KYE_JUNK_IGNORE_LIST_AD_JUNK, TextUtils.join(",", ignoreList));
    }

    public static void removeAdJunkIgnore(String pkgname) {
        if (TextUtils.isEmpty(pkgname)) return;
        List<String> ignoreList = getAdJunkIgnoreList();
        for (String item : ignoreList) {
            if (TextUtils.equals(item, pkgname)) {
                ignoreList.remove(item);
                break;
            }
        }
        PrefStore.putString(PREF_KYE_JUNK_IGNORE_LIST_AD_JUNK, TextUtils.join(",", ignoreList));
    }

    public static void setJunkCleanSessionId(int junkCleanSessionId) {
        PrefStore.putInt(PREF_JUNK_CLEAN_KEY_SESSION_ID, junkCleanSessionId);
    }

    public static int getJunkCleanSessionId() {
        // -1 is returned when no session id has been saved.
        return PrefStore.getInt(PREF_JUNK_CLEAN_KEY_SESSION_ID, -1);
    }

    public static void registerObserver(ContentObserver observer, String key) {
        // The observer watches one key in this preference file.
        SettingsStore.registerObserver(observer, JUNK_CLEAN_PREFS, key);
    }
}
