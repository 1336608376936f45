/*
 * Keeps battery-saver state in a named settings store and exposes it through a content provider's
 * call() entry point, which picks a branch by method name, reads or writes the store, and answers
 * with a Bundle. The static helpers are the client side: each packs its argument under an extra
 * key, sends a method name to the provider at the package-derived battery URI through Reply.call,
 * and unpacks the reply with a fixed fallback. Two app lists are kept as comma-joined strings, and
 * the ignore list is seeded from SafeAppRegistry.SOCIAL_APPS until the first edit. List edits and
 * the clean counter run their read-modify-write under one instance lock.
 */
package com.bridazo.test.module.batterysaver;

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
import com.priledor.style.picscollage.SafeAppRegistry;

import java.util.ArrayList;

/**
 * Table-style CRUD is not used; every read and write goes through call(), so a new setting needs a
 * method name, a store key, an extra key, a call() branch and a static helper.
 */
public class BatterySaverContentProvider extends ContentProvider {
	/**
	 * All state of this provider lives in this one store; call() opens it by this name on every
	 * request.
	 */
	private static final String PREF_NAME = "optimizer_battery_saver";

	/**
	 * Method names are the protocol shared by call() and the static helpers, so a rename must
	 * change both sides together.
	 */
	private static final String METHOD_SET_REAL_CLEAN_TIME = "METHOD_SET_REAL_CLEAN_TIME";
	private static final String METHOD_GET_REAL_CLEAN_TIME = "METHOD_GET_REAL_CLEAN_TIME";
	private static final String METHOD_GET_CLEAN_COUNT = "METHOD_GET_CLEAN_COUNT";
	private static final String METHOD_SET_CLEAN_SAVE_TIME = "METHOD_SET_CLEAN_SAVE_TIME";
	private static final String METHOD_GET_LAST_CLEAN_SAVE_TIME = "METHOD_GET_LAST_CLEAN_SAVE_TIME";
	private static final String METHOD_GET_IGNORE_LIST = "METHOD_GET_IGNORE_LIST";
	private static final String METHOD_REMOVE_APP_FROM_IGNORE_LIST = "METHOD_REMOVE_APP_FROM_IGNORE_LIST";
	private static final String METHOD_ADD_IGNORE_LIST = "METHOD_ADD_IGNORE_LIST";
	private static final String METHOD_SET_REAL_CLEAN_SESSION_END_TIME = "METHOD_SET_REAL_CLEAN_SESSION_END_TIME";
	private static final String METHOD_GET_REAL_CLEAN_SESSION_END_TIME = "METHOD_GET_REAL_CLEAN_SESSION_END_TIME";
	private static final String METHOD_SET_DETAIL_DISAPPEAR_TIME = "METHOD_SET_DETAIL_DISAPPEAR_TIME";
	private static final String METHOD_GET_DETAIL_DISAPPEAR_TIME = "METHOD_GET_DETAIL_DISAPPEAR_TIME";
	private static final String METHOD_SET_REAL_CLEAN_IN_CURRENT_SESSION = "METHOD_SET_REAL_CLEAN_IN_CURRENT_SESSION";
	private static final String METHOD_GET_REAL_CLEAN_IN_CURRENT_SESSION = "METHOD_GET_REAL_CLEAN_IN_CURRENT_SESSION";
	private static final String METHOD_SET_CLEAN_VALID_IN_CURRENT_SESSION = "METHOD_SET_CLEAN_VALID_IN_CURRENT_SESSION";
	private static final String METHOD_GET_CLEAN_VALID_IN_CURRENT_SESSION = "METHOD_GET_CLEAN_VALID_IN_CURRENT_SESSION";

	private static final String METHOD_GET_UNIGNORE_LIST = "METHOD_GET_UNIGNORE_LIST";
	private static final String METHOD_REMOVE_APP_FROM_UNIGNORE_LIST = "METHOD_REMOVE_APP_FROM_UNIGNORE_LIST";
	private static final String METHOD_ADD_UNIGNORE_LIST = "METHOD_ADD_UNIGNORE_LIST";

	/**
	 * Store keys; each names the value kept by the matching setter branch in call().
	 */
	private static final String PREF_KEY_REAL_CLEAN_TIME = "PREF_KEY_REAL_CLEAN_TIME";
	private static final String PREF_KEY_CLEAN_COUNT = "PREF_KEY_CLEAN_COUNT";
	private static final String PREF_KEY_CLEAN_SAVE_TIME = "PREF_KEY_CLEAN_SAVE_TIME";
	private static final String PREF_KEY_REAL_CLEAN_SESSION_END_TIME = "PREF_KEY_REAL_CLEAN_SESSION_END_TIME";
	private static final String PREF_KEY_DETAIL_DISAPPEAR_TIME = "PREF_KEY_DETAIL_DISAPPEAR_TIME";
	private static final String PREF_KEY_REAL_CLEAN_IN_CURRENT_SESSION = "PREF_KEY_REAL_CLEAN_IN_CURRENT_SESSION";
	private static final String PREF_KEY_CLEAN_VALID_IN_CURRENT_SESSION = "PREF_KEY_CLEAN_VALID_IN_CURRENT_SESSION";

	private static final String PREF_KEY_IGNORE_LIST = "PREF_KEY_IGNORE_LIST";
	/**
	 * Stays false until an add or remove runs; while false the ignore-list getter ignores the
	 * stored list and returns the defaults.
	 */
	private static final String PREF_KEY_BATTERY_IGNORE_LIST_USER_CHANGED = "PREF_KEY_BATTERY_IGNORE_LIST_USER_CHANGED";
	private static final String PREF_KEY_UNIGNORE_LIST = "PREF_KEY_UNIGNORE_LIST";

	/**
	 * Bundle keys. Some settings use separate set and get keys, while real clean time and last
	 * clean save time use one key in both directions.
	 */
	private static final String EXTRA_KEY_IGNORE_LIST = "EXTRA_KEY_IGNORE_LIST";
	private static final String EXTRA_KEY_REMOVE_APP_FORM_IGNORE_LIST = "EXTRA_KEY_REMOVE_APP_FORM_IGNORE_LIST";
	private static final String EXTRA_KEY_REAL_CLEAN_TIME = "EXTRA_KEY_REAL_CLEAN_TIME";
	private static final String EXTRA_KEY_CLEAN_COUNT = "EXTRA_KEY_CLEAN_COUNT";
	private static final String EXTRA_KEY_LAST_CLEAN_SAVE_TIME = "EXTRA_KEY_LAST_CLEAN_SAVE_TIME";
	/**
	 * Shared by both add paths, so the ignore and unignore add branches read their input from the
	 * same key.
	 */
	private static final String EXTRA_KEY_ADD_APP_LIST = "EXTRA_KEY_ADD_APP_LIST";
	private static final String EXTRA_KEY_SET_REAL_CLEAN_SESSION_END_TIME = "EXTRA_KEY_SET_REAL_CLEAN_SESSION_END_TIME";
	private static final String EXTRA_KEY_GET_REAL_CLEAN_SESSION_END_TIME = "EXTRA_KEY_GET_REAL_CLEAN_SESSION_END_TIME";
	private static final String EXTRA_KEY_SET_DETAIL_DISAPPEAR_TIME = "EXTRA_KEY_SET_DETAIL_DISAPPEAR_TIME";
	private static final String EXTRA_KEY_GET_DETAIL_DISAPPEAR_TIME = "EXTRA_KEY_GET_DETAIL_DISAPPEAR_TIME";
	private static final String EXTRA_KEY_SET_REAL_CLEAN_IN_CURRENT_SESSION = "EXTRA_KEY_SET_REAL_CLEAN_IN_CURRENT_SESSION";
	private static final String EXTRA_KEY_GET_REAL_CLEAN_IN_CURRENT_SESSION = "EXTRA_KEY_GET_REAL_CLEAN_IN_CURRENT_SESSION";
	private static final String EXTRA_KEY_SET_CLEAN_VALID_IN_CURRENT_SESSION = "EXTRA_KEY_SET_CLEAN_VALID_IN_CURRENT_SESSION";
	private static final String EXTRA_KEY_GET_CLEAN_VALID_IN_CURRENT_SESSION = "EXTRA_KEY_GET_CLEAN_VALID_IN_CURRENT_SESSION";

	private static final String EXTRA_KEY_UNIGNORE_LIST = "EXTRA_KEY_UNIGNORE_LIST";
	private static final String EXTRA_KEY_REMOVE_APP_FORM_UNIGNORE_LIST = "EXTRA_KEY_REMOVE_APP_FORM_UNIGNORE_LIST";

	/**
	 * Guards the list and counter updates, whose steps read the store and then write it back; the
	 * plain scalar get and set branches do not take it.
	 */
	private final Object lock = new Object();

	@Override
	public boolean onCreate() {
		// Reports success at once; the store is opened lazily inside call().
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The table operations do nothing here: query returns no cursor and delete and update
		// report zero rows.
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
	public Bundle call(String method, String arg, Bundle extras) {
		// Setters and unrecognised method names get this empty Bundle back, so callers cannot tell
		// success from an unknown method.
		Bundle bundle = new Bundle();
		// Opened by name on each call, so no store handle is kept between requests.
		SettingsStore pref = SettingsStore.createWithName(getContext(), PREF_NAME);
		if (TextUtils.equals(method, METHOD_GET_IGNORE_LIST)) {
			synchronized (lock) {
				ArrayList<String> ignoreList = new ArrayList<>();
				// Default false means a fresh install takes the seeding branch.
				boolean userChanged = pref.getBoolean(PREF_KEY_BATTERY_IGNORE_LIST_USER_CHANGED, false);
				if (!userChanged) {
					// Until the user edits the list, the default apps are used and stored.
					for (String app : SafeAppRegistry.SOCIAL_APPS) {
						ignoreList.add(app);
					}
					// Writes the defaults back on every read while the flag is false, so the
					// stored string tracks the default set until the user edits it.
					pref.putString(PREF_KEY_IGNORE_LIST, TextUtils.join(",", ignoreList));
				} else {
					String ignoreListStr = pref.getString(PREF_KEY_IGNORE_LIST, "");
					// Splitting and skipping empty parts turns "a,,b" into [a, b] and the empty
					// default "" into an empty list.
					String[] arr = ignoreListStr.split(",");
					for (String anArr : arr) {
						if (!TextUtils.equals(anArr, "")) {
							ignoreList.add(anArr);
						}
					}
				}
				bundle.putStringArrayList(EXTRA_KEY_IGNORE_LIST, ignoreList);
			}
		} else if (TextUtils.equals(method, METHOD_REMOVE_APP_FROM_IGNORE_LIST)) {
			synchronized (lock) {
				String pkgName = extras.getString(EXTRA_KEY_REMOVE_APP_FORM_IGNORE_LIST);
				// Reads the current list by going back through the public getter and so through
				// call() again, which also applies the default seeding when no edit has happened
				// yet.
				ArrayList<String> ignoreList = getIgnoreList();
				// Removes only the first matching entry; a name not in the list leaves it
				// unchanged.
				ignoreList.remove(pkgName);
				pref.putString(PREF_KEY_IGNORE_LIST, TextUtils.join(",", ignoreList));
				// Set even when nothing was removed, so any remove call freezes the list and stops
				// further default seeding.
				pref.putBoolean(PREF_KEY_BATTERY_IGNORE_LIST_USER_CHANGED, true);
			}
		} else if (TextUtils.equals(method, METHOD_ADD_IGNORE_LIST)) {
			synchronized (lock) {
				ArrayList<String> toAdd = extras.getStringArrayList(EXTRA_KEY_ADD_APP_LIST);
				ArrayList<String> ignoreList = getIgnoreList();
				// New names are appended in order and existing ones skipped, so adding [b, c] to
				// [a, b] stores "a,b,c".
				for (String anToAdd : toAdd) {
					if (!ignoreList.contains(anToAdd)) {
						ignoreList.add(anToAdd);
					}
				}
				pref.putString(PREF_KEY_IGNORE_LIST, TextUtils.join(",", ignoreList));
				pref.putBoolean(PREF_KEY_BATTERY_IGNORE_LIST_USER_CHANGED, true);
			}
		} else if (TextUtils.equals(method, METHOD_SET_REAL_CLEAN_SESSION_END_TIME)) {
			// A missing extra reads as 0 through Bundle.getLong, so a setter sent without its
			// value stores 0.
			pref.putLong(PREF_KEY_REAL_CLEAN_SESSION_END_TIME, extras.getLong(EXTRA_KEY_SET_REAL_CLEAN_SESSION_END_TIME));
		} else if (TextUtils.equals(method, METHOD_GET_REAL_CLEAN_SESSION_END_TIME)) {
			// 0 is returned when the value has never been set.
			long detailTime = pref.getLong(PREF_KEY_REAL_CLEAN_SESSION_END_TIME, 0);
			bundle.putLong(EXTRA_KEY_GET_REAL_CLEAN_SESSION_END_TIME, detailTime);
		} else if (TextUtils.equals(method, METHOD_SET_DETAIL_DISAPPEAR_TIME)) {
			pref.putLong(PREF_KEY_DETAIL_DISAPPEAR_TIME, extras.getLong(EXTRA_KEY_SET_DETAIL_DISAPPEAR_TIME));
		} else if (TextUtils.equals(method, METHOD_GET_DETAIL_DISAPPEAR_TIME)) {
			long detailTime = pref.getLong(PREF_KEY_DETAIL_DISAPPEAR_TIME, 0);
			bundle.putLong(EXTRA_KEY_GET_DETAIL_DISAPPEAR_TIME, detailTime);
		} else if (TextUtils.equals(method, METHOD_SET_REAL_CLEAN_IN_CURRENT_SESSION)) {
			// A missing extra stores false.
			pref.putBoolean(PREF_KEY_REAL_CLEAN_IN_CURRENT_SESSION, extras.getBoolean(EXTRA_KEY_SET_REAL_CLEAN_IN_CURRENT_SESSION, false));
		} else if (TextUtils.equals(method, METHOD_GET_REAL_CLEAN_IN_CURRENT_SESSION)) {
			boolean realClean = pref.getBoolean(PREF_KEY_REAL_CLEAN_IN_CURRENT_SESSION, false);
			bundle.putBoolean(EXTRA_KEY_GET_REAL_CLEAN_IN_CURRENT_SESSION, realClean);
		} else if (TextUtils.equals(method, METHOD_SET_CLEAN_VALID_IN_CURRENT_SESSION)) {
			pref.putBoolean(PREF_KEY_CLEAN_VALID_IN_CURRENT_SESSION, extras.getBoolean(EXTRA_KEY_SET_CLEAN_VALID_IN_CURRENT_SESSION, false));
		} else if (TextUtils.equals(method, METHOD_GET_CLEAN_VALID_IN_CURRENT_SESSION)) {
			boolean valid = pref.getBoolean(PREF_KEY_CLEAN_VALID_IN_CURRENT_SESSION, false);
			bundle.putBoolean(EXTRA_KEY_GET_CLEAN_VALID_IN_CURRENT_SESSION, valid);
		} else if (TextUtils.equals(method, METHOD_SET_REAL_CLEAN_TIME)) {
			// Locked because the time write and the counter bump must happen together; two
			// unlocked calls could both read the same count and lose an increment.
			synchronized (lock) {
				long realCleanTime = extras.getLong(EXTRA_KEY_REAL_CLEAN_TIME, 0);
				pref.putLong(PREF_KEY_REAL_CLEAN_TIME, realCleanTime);
				int cleanCount = pref.getInt(PREF_KEY_CLEAN_COUNT, 0);
				// Every time write counts as one clean: a stored count of 3 becomes 4, and there
				// is no separate way to set or reset it.
				pref.putInt(PREF_KEY_CLEAN_COUNT, ++cleanCount);
			}
		} else if (TextUtils.equals(method, METHOD_GET_REAL_CLEAN_TIME)) {
			long realCleanTime = pref.getLong(PREF_KEY_REAL_CLEAN_TIME, 0);
			bundle.putLong(EXTRA_KEY_REAL_CLEAN_TIME, realCleanTime);
		} else if (TextUtils.equals(method, METHOD_GET_CLEAN_COUNT)) {
			int cleanCount = pref.getInt(PREF_KEY_CLEAN_COUNT, 0);
			bundle.putInt(EXTRA_KEY_CLEAN_COUNT, cleanCount);
		} else if (TextUtils.equals(method, METHOD_SET_CLEAN_SAVE_TIME)) {
			// Stored as a string, unlike the other times, and read back with "" when it was never
			// set.
			pref.putString(PREF_KEY_CLEAN_SAVE_TIME, extras.getString(EXTRA_KEY_LAST_CLEAN_SAVE_TIME));
		} else if (TextUtils.equals(method, METHOD_GET_LAST_CLEAN_SAVE_TIME)) {
			String lastCleaSaveTime = pref.getString(PREF_KEY_CLEAN_SAVE_TIME, "");
			bundle.putString(EXTRA_KEY_LAST_CLEAN_SAVE_TIME, lastCleaSaveTime);
		} else if (TextUtils.equals(method, METHOD_GET_UNIGNORE_LIST)) {
			// Unlike the ignore list, this list has no default set and no user-changed flag, so it
			// starts empty.
			synchronized (lock) {
				ArrayList<String> unignoreList = new ArrayList<>();
				String unignoreListStr = pref.getString(PREF_KEY_UNIGNORE_LIST, "");
				String[] arr = unignoreListStr.split(",");
				for (String anArr : arr) {
					if (!TextUtils.equals(anArr, "")) {
						unignoreList.add(anArr);
					}
				}
				bundle.putStringArrayList(EXTRA_KEY_UNIGNORE_LIST, unignoreList);
			}
		} else if (TextUtils.equals(method, METHOD_REMOVE_APP_FROM_UNIGNORE_LIST)) {
			synchronized (lock) {
				String pkgName = extras.getString(EXTRA_KEY_REMOVE_APP_FORM_UNIGNORE_LIST);
				// Fetched through the public getter and so through call() again, as in the
				// ignore-list remove branch.
				ArrayList<String> unignoreList = getUnignoreList();
				unignoreList.remove(pkgName);
				pref.putString(PREF_KEY_UNIGNORE_LIST, TextUtils.join(",", unignoreList));
			}
		} else if (TextUtils.equals(method, METHOD_ADD_UNIGNORE_LIST)) {
			synchronized (lock) {
				ArrayList<String> toAdd = extras.getStringArrayList(EXTRA_KEY_ADD_APP_LIST);
				ArrayList<String> unignoreList = getUnignoreList();
				// Same append-without-duplicates rule as the ignore list add.
				for (String anToAdd : toAdd) {
					if (!unignoreList.contains(anToAdd)) {
						unignoreList.add(anToAdd);
					}
				}
				pref.putString(PREF_KEY_UNIGNORE_LIST, TextUtils.join(",", unignoreList));
			}
		}
		// Getter branches have filled this Bundle under their get key; all other paths return it
		// empty.
		return bundle;
	}

	private static Uri getBatteryUri(Context context) {
		return Uri.parse("content://" + context.getPackageName() + ".battery" + "/");
	}

	/**
	 * The static helpers run in the caller's process and reach the provider only through
	 * Reply.call; they share no fields with the provider instance.
	 */
	public static void setLastCleanSaveTime(String time) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_KEY_LAST_CLEAN_SAVE_TIME, time);
		Reply.call(getBatteryUri(AppContext.get()), METHOD_SET_CLEAN_SAVE_TIME, bundle);
	}

	public static void setRealCleanTime(long realCleanTime) {
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_KEY_REAL_CLEAN_TIME, realCleanTime);
		Reply.call(getBatteryUri(AppContext.get()), METHOD_SET_REAL_CLEAN_TIME, bundle);
	}

	public static long getRealCleanTime() {
		// A null reply from Reply.call reads as 0, the same value as an unset time.
		Bundle bundle = Reply.call(getBatteryUri(AppContext.get()), METHOD_GET_REAL_CLEAN_TIME, null);
		return null == bundle ? 0 : bundle.getLong(EXTRA_KEY_REAL_CLEAN_TIME, 0);
	}

	public static void setRealCleanSessionEndTime(long value) {
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_KEY_SET_REAL_CLEAN_SESSION_END_TIME, value);
		Reply.call(getBatteryUri(AppContext.get()), METHOD_SET_REAL_CLEAN_SESSION_END_TIME, bundle);
	}

	public static long getRealCleanSessionEndTime() {
		Bundle bundle = Reply.call(getBatteryUri(AppContext.get()), METHOD_GET_REAL_CLEAN_SESSION_END_TIME, null);
		// Same null-to-0 fallback as getRealCleanTime.
		return null == bundle ? 0 : bundle.getLong(EXTRA_KEY_GET_REAL_CLEAN_SESSION_END_TIME, 0);
	}

	public static void setDetailDisappearTime(long value) {
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_KEY_SET_DETAIL_DISAPPEAR_TIME, value);
		Reply.call(getBatteryUri(AppContext.get()), METHOD_SET_DETAIL_DISAPPEAR_TIME, bundle);
	}


	public static long getDetailDisappearTime() {
		Bundle bundle = Reply.call(getBatteryUri(AppContext.get()), METHOD_GET_DETAIL_DISAPPEAR_TIME, null);
		return null == bundle ? 0 : bundle.getLong(EXTRA_KEY_GET_DETAIL_DISAPPEAR_TIME, 0);
	}

	public static void setRealCleanInCurrentSession(boolean realClean) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTRA_KEY_SET_REAL_CLEAN_IN_CURRENT_SESSION, realClean);
		Reply.call(getBatteryUri(AppContext.get()), METHOD_SET_REAL_CLEAN_IN_CURRENT_SESSION, bundle);
	}

	public static boolean getRealCleanInCurrentSession() {
		Bundle bundle = Reply.call(getBatteryUri(AppContext.get()), METHOD_GET_REAL_CLEAN_IN_CURRENT_SESSION, null);
		// A null reply reads as false, so callers cannot tell a failed call from a stored false.
		return null != bundle && bundle.getBoolean(EXTRA_KEY_GET_REAL_CLEAN_IN_CURRENT_SESSION, false);
	}

	public static void setCleanValidInCurrentSession(boolean valid) {
		Bundle bundle = new Bundle();
		bundle.putBoolean(EXTRA_KEY_SET_CLEAN_VALID_IN_CURRENT_SESSION, valid);
		Reply.call(getBatteryUri(AppContext.get()), METHOD_SET_CLEAN_VALID_IN_CURRENT_SESSION, bundle);
	}

	public static boolean getCleanValidInCurrentSession() {
		Bundle bundle = Reply.call(getBatteryUri(AppContext.get()), METHOD_GET_CLEAN_VALID_IN_CURRENT_SESSION, null);
		return null != bundle && bundle.getBoolean(EXTRA_KEY_GET_CLEAN_VALID_IN_CURRENT_SESSION, false);
	}

	/**
	 * A null reply gives a fresh empty list, which the remove and add branches in call() then edit
	 * and save.
	 */
	public static ArrayList<String> getIgnoreList() {
		Bundle bundle = Reply.call(getBatteryUri(AppContext.get()), METHOD_GET_IGNORE_LIST, null);
		if (bundle == null) {
			return new ArrayList<>();
		} else {
			// Returns the list sent in the reply, which the GET branch always fills, empty or not.
			return bundle.getStringArrayList(EXTRA_KEY_IGNORE_LIST);
		}
	}

	/**
	 * A name that is not in the list still marks the list as user-changed.
	 */
	public static void removeAppFromIgnoreList(String pkgName) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_KEY_REMOVE_APP_FORM_IGNORE_LIST, pkgName);
		Reply.call(getBatteryUri(AppContext.get()), METHOD_REMOVE_APP_FROM_IGNORE_LIST, bundle);
	}

	/**
	 * The caller's list is sent as is; duplicates already stored are skipped inside call().
	 */
	public static void addIgnoreList(ArrayList<String> toAdd) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(EXTRA_KEY_ADD_APP_LIST, toAdd);
		Reply.call(getBatteryUri(AppContext.get()), METHOD_ADD_IGNORE_LIST, bundle);
	}

	/**
	 * Wraps one name in a list so it goes through the same add branch as bulk adds.
	 */
	public static void addAppToIgnoreList(String toAdd) {
		ArrayList<String> list = new ArrayList<>();
		list.add(toAdd);
		addIgnoreList(list);
	}

	public static ArrayList<String> getUnignoreList() {
		// Same null-to-empty fallback as getIgnoreList.
		Bundle bundle = Reply.call(getBatteryUri(AppContext.get()), METHOD_GET_UNIGNORE_LIST, null);
		if (bundle == null) {
			return new ArrayList<>();
		} else {
			return bundle.getStringArrayList(EXTRA_KEY_UNIGNORE_LIST);
		}
	}

	public static void removeAppFromUnignoreList(String pkgName) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_KEY_REMOVE_APP_FORM_UNIGNORE_LIST, pkgName);
		Reply.call(getBatteryUri(AppContext.get()), METHOD_REMOVE_APP_FROM_UNIGNORE_LIST, bundle);
	}

	/**
	 * Builds its Bundle directly under the shared add key instead of going through a bulk add
	 * helper; there is no bulk helper for this list.
	 */
	public static void addAppToUnignoreList(String toAdd) {
		ArrayList<String> list = new ArrayList<>();
		list.add(toAdd);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(EXTRA_KEY_ADD_APP_LIST, list);
		Reply.call(getBatteryUri(AppContext.get()), METHOD_ADD_UNIGNORE_LIST, bundle);
	}
}
