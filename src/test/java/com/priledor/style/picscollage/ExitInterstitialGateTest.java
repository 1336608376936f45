package com.priledor.style.picscollage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's exit interstitial: off unless the remote config turns it on, one chance a session. */
@RunWith(RobolectricTestRunner.class)
public class ExitInterstitialGateTest {

    @Before
    public void setUp() {
        AppContext.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void exitAdHasOneChanceAfterTheHomeScreenRegisters() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(ConfigFlags.isEnabled());
        ConfigFlags.register(home);
        assertTrue(ConfigFlags.isPending());
        ConfigFlags.show();
        assertFalse(ConfigFlags.isPending());
    }
}
