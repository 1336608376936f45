package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A session-preloaded placement fills while an activity is shown and stops refilling once it is left. */
@RunWith(RobolectricTestRunner.class)
public class AdSessionPreloadTest {
    static final String CONFIG = "{\"interstitialAds\":{\"SessionSave\":{\"preload\":{\"strategy\":\"session\",\"inventory\":1},"
            + "\"mixingPool\":[{\"priority\":1,\"idsList\":[{\"adType\":\"FacebookInterstitial\",\"ids\":[\"111_333\"],"
            + "\"cpmInfo\":{\"Others\":{\"cpm\":1.0}}}]}]}}}";

    @After
    public void tearDown() {
        System.clearProperty("standin.ads.fill");
    }

    /** The ad SDK's setup runs once a process; Robolectric makes a new application for every test. */
    private static void reset(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void takeAd() {
        assertEquals(1, AdUnitIds.getAds("SessionSave", AdUnitIds.TYPE_INTERSTITIAL).size());
    }

    @Test
    public void activityStartAndStopStartAndEndThePlacementsSessionPreload() throws Exception {
        System.setProperty("standin.ads.fill", "true");
        RemoteConfig2.bind(new ExpressAdViewTest.JsonConfig(CONFIG));
        Application app = RuntimeEnvironment.getApplication();
        reset(AppContext2.class, "initialized", false);
        reset(SessionManager2.class, "instance", null);
        AppContext2.initialize(app);
        AdAdapterManager.init(app);
        InterstitialAdManager.getInstance().init();
        AdUnitIds.register("SessionSave", AdUnitIds.TYPE_INTERSTITIAL);
        assertEquals(0, InterstitialAdManager.getAdCount("SessionSave"));

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue("the session start preloads", InterstitialAdTest.waitFor(() -> InterstitialAdManager.getAdCount("SessionSave") == 1));
        takeAd();
        assertTrue("in session a taken ad is replaced", InterstitialAdTest.waitFor(() -> InterstitialAdManager.getAdCount("SessionSave") == 1));

        // A finishing activity counts as Back: the session ends at once.
        screen.get().finish();
        screen.pause().stop();
        assertTrue(InterstitialAdTest.waitFor(() -> !SessionManager2.getInstance().sessionStarted));
        InterstitialAdTest.waitFor(() -> false); // the placement's worker handles the end
        takeAd();
        InterstitialAdTest.waitFor(() -> false); // time a refill would take
        assertEquals("after the session no ad is preloaded", 0, InterstitialAdManager.getAdCount("SessionSave"));
    }
}
