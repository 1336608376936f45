package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    static final String CONFIG = "{\"interstitialAds\":{\"PhotoSave\":{\"preload\":{\"strategy\":\"initiative\"},\"mixingPool\":[{\"priority\":1,\"idsList\":["
            + "{\"adType\":\"FacebookInterstitial\",\"ids\":[\"111_333\"],\"cpmInfo\":{\"Others\":{\"cpm\":1.0}}}]}]}}}";

    @After
    public void tearDown() {
        System.clearProperty("standin.ads.fill");
    }

    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void preloadedInterstitialIsTakenAndShownThroughTheAppsPlacement() throws Exception {
        System.setProperty("standin.ads.fill", "true");
        RemoteConfig2.bind(new ExpressAdViewTest.JsonConfig(CONFIG));
        Application app = RuntimeEnvironment.getApplication();
        AppContext2.initialize(app);
        AdAdapterManager.init(app);
        InterstitialAdManager.getInstance().init();

        AdUnitIds.register("PhotoSave", AdUnitIds.TYPE_INTERSTITIAL);
        AdChanceHelper.recordChance(1, "PhotoSave", AdUnitIds.TYPE_INTERSTITIAL);
        assertTrue("an ad is ready", waitFor(() -> InterstitialAdManager.getAdCount("PhotoSave") == 1));

        List<AdBase> ads = AdUnitIds.getAds("PhotoSave", AdUnitIds.TYPE_INTERSTITIAL);
        assertEquals(1, ads.size());
        assertEquals(0, InterstitialAdManager.getAdCount("PhotoSave"));
        final boolean[] shown = {false};
        AdBase ad = ads.get(0);
        ad.listener = new AdBase.AdEventListener() {
            @Override
            public void onShow() {
                shown[0] = true;
            }

            @Override
            public void onShowFailed(AdError2 error) {
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
            }
        };
        ad.doShow();
        assertTrue("the interstitial reports its show", waitFor(() -> shown[0]));
    }
}
