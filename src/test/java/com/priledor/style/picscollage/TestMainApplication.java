package com.priledor.style.picscollage;

import java.lang.reflect.Field;

/**
 * MainApplication as Robolectric creates it for every test (it picks up "Test" + the manifest's
 * application name): the same setup, without CrashGuard's nested main loop, which would hold
 * Robolectric's paused main looper for ever.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            Field installed = CrashGuard.class.getDeclaredField("installed");
            installed.setAccessible(true);
            installed.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
