package com.priledor.style.picscollage;

import java.lang.reflect.Field;

/**
 * MainApplication as Robolectric creates it for every test (it picks up "Test" + the manifest's
 * application name): the same setup, without CrashGuard's nested main loop, which would hold
 * Robolectric's paused main looper for ever. Singletons that hold a previous test's application
 * are dropped, as a new process has none.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            Field installed = CrashGuard.class.getDeclaredField("installed");
            installed.setAccessible(true);
            installed.set(null, true);
            // Each test is a new start of the app's process: the toggle, the shake listener and
            // the feature states (with the preferences) that a previous test's application made
            // are not there yet.
            for (Class<?> singleton : new Class<?>[]{NotificationToggleManager.class, ShakeBoostManager.class, FeatureStateManager.class}) {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            super.onCreate();
            // Nor the organizer recommendation's counts in the previous application's preferences
            // (read once this application is the app's context).
            Field recommendCounts = RecommendHelper.class.getDeclaredField("preferences");
            recommendCounts.setAccessible(true);
            recommendCounts.set(null, SettingsStore.createWithName(this, "organizer"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
