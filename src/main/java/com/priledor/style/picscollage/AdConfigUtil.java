/*
 * Reads a string preference by key, passing an empty string as the default.
 */
package com.priledor.style.picscollage;

public final class AdConfigUtil {
	public static String getConfigValue(final String key) {
		return PreferenceManager2.getInstance().getString(key, "");
	}
}
