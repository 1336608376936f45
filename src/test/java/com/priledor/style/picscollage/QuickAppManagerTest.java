package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The assistive key's quick apps: the saved choice is read back, at most three, and kept on change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class QuickAppManagerTest {

    @Test
    public void savedQuickAppsAreReadBackAndARemovalIsSaved() throws InterruptedException {
        PrefUtils.saveString("pref_key_string_quick_launch_apps", "[\"com.a\",\"com.b\",\"com.c\",\"com.d\"]");

        QuickAppManager manager = QuickAppManager.getInstance();
        for (int i = 0; i < 100 && !manager.initialized; i++) {
            Thread.sleep(50);
        }
        assertTrue(manager.initialized);
        assertEquals(Arrays.asList("com.a", "com.b", "com.c"), manager.quickAppPackages);

        assertTrue(manager.removeQuickApp("com.b"));
        assertEquals("[\"com.a\",\"com.c\"]",
                SettingsStore.getInstance().getString("pref_key_string_quick_launch_apps", ""));
    }
}
