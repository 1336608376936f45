/*
 * Time-gate and daily-count checks kept in one lazily created SettingsStore. The key helpers add
 * fixed suffixes to a caller's base key, so each feature keeps its own entries.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.format.DateUtils;

public final class DailyActionChecker {

	private static SettingsStore prefs;

	public static SettingsStore getPrefs(Context context) {

		// The store is cached statically, so only the first caller's context is used.
		if (prefs == null) {
			prefs = SettingsStore.createWithName(context, "");
		}
		return prefs;

	}

	public static boolean isTimeElapsed(Context context, String key, float repeatHours) {

		SettingsStore prefs = getPrefs(context);
		long now = System.currentTimeMillis();
		long nextTime;
		// On the first call the current time is stored as the start. With repeatHours 2 that call
		// returns false, and later calls return true once two hours have passed since the stored
		// time. The stored time is never moved forward here.
		if (!prefs.contains(key)) {
			nextTime = now;
			prefs.putLong(key, nextTime);
		}
		else {
			nextTime = prefs.getLong(key, 0L);
		}
		// Example: 1.5 hours gives 5,400,000 ms. Zero or negative hours make the check pass at
		// once.
		long delayMs = (long) (repeatHours * 3600.0F * 1000.0F);
		return now >= nextTime + delayMs;

	}

	public static String firstCheckKey(String key) {
		return key + "_first_check_time_today";
	}

	public static String actionTimeKey(String key) {
		return key + "_action_time";
	}

	public static int getActionCountToday(Context context, String key) {

		SettingsStore prefs = getPrefs(context);
		long lastActionTime = prefs.getLong(actionTimeKey(key), 0L);
		boolean isToday = DateUtils.isToday(lastActionTime);
		// The count resets by calendar day: if the last action time is not today, 0 is returned
		// even when a count is still stored. A missing time defaults to 0, which is never today.
		if (!isToday) {
			return 0;
		}
		return prefs.getInt(actionCountKey(key), 0);

	}

	public static String actionCountKey(String key) {
		return key + "_action_count";
	}

}
