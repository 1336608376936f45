package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdSdkManagerTest {
    @Test
    public void sdkStartsFromTheAppsOwnFilesAndTheAppsPlacementsActivate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdSdkManager sdk = AdSdkManager.SingletonHolder.getInstance();
        sdk.initialize(app);
        shadowOf(Looper.getMainLooper()).idle();

        Field initialized = AdSdkManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        assertTrue((Boolean) initialized.get(sdk));
        // The bundled ad config is what the placements read.
        assertNotNull(RemoteConfig2.getMap("expressAds"));
        // A placement the bundled config does not have stays inactive: nothing to load, no crash.
        AdUnitIds.register("Toggle_BoostDone", AdUnitIds.TYPE_EXPRESS);
        AdUnitIds.preload(1, "Toggle_BoostDone", AdUnitIds.TYPE_EXPRESS);
        assertEquals(0, ExpressAdCache.getCachedCount("Toggle_BoostDone"));
        assertEquals("", AdChanceHelper.getPlacement("Toggle_BoostDone"));
    }
}
