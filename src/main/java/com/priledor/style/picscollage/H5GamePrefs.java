/*
 * Keeps H5 game state in the private "h5_game_sp" preferences file. This covers per-game shortcut
 * flags and show counts, keyed by game ID plus a suffix, along with the reminder day counter and
 * the one-shot init flag. The file is opened when the class loads, so AppContext must already hold
 * a context by then.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores H5 game related states.
 */
public final class H5GamePrefs {
	private static SharedPreferences prefs = com.priledor.style.picscollage.AppContext.getContext()
			.getSharedPreferences("h5_game_sp", Context.MODE_PRIVATE);

	public static boolean isShortcutCreated(String gameID) {
		return prefs.getBoolean(gameID + "_shortcutCreated", false);
	}

	public static void setShortcutCreated(String gameID) {
		prefs.edit().putBoolean(gameID + "_shortcutCreated", true).apply();
	}

	public static void incrementShortcutShowCount(String gameID) {
		prefs.edit().putInt(gameID + "_shortcutShowCount", getShortcutShowCount(gameID) + 1).apply();
	}

	public static int getShortcutShowCount(String gameID) {
		return prefs.getInt(gameID + "_shortcutShowCount", 0);
	}

	public static int getNotificationDay() {
		return prefs.getInt("gameNotificationDay", 1);
	}

	/**
	 * When the key is unset the count starts from 1, so the first call stores 2.
	 */
	public static void incrementNotificationDay() {
		prefs.edit().putInt("gameNotificationDay",
				prefs.getInt("gameNotificationDay", 1) + 1).apply();
	}

	public static void resetNotificationDay() {
		prefs.edit().putInt("gameNotificationDay", 1).apply();
	}

	public static void recordAppStartTime() {
		prefs.edit().putLong("app_start_time", System.currentTimeMillis()).apply();
	}

	static boolean isFirstInitNoti() {
		// Only the key's presence is checked, so the first call returns true and every later call
		// returns false.
		if (!prefs.contains("init_noti")) {
			prefs.edit().putBoolean("init_noti", true).apply();
			return true;
		} else {
			return false;
		}
	}
}
