/*
 * Holds the follow_us settings store and writes false under SHOW_FOLLOWER_ALERT to turn the
 * follower alert off.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;

public final class FollowUsPrefs {
    @SuppressLint("StaticFieldLeak")
    private static SettingsStore prefs = SettingsStore.createWithName(AppContext.getContext(), "follow_us");

    public static void disableFollowerAlert() {
        prefs.putBoolean("SHOW_FOLLOWER_ALERT", false);
    }
}
