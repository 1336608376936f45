package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ExpressAdViewTest {
    @After
    public void tearDown() {
        System.clearProperty("standin.ads.fill");
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** The charging improver's native ad (placement Charging_Improver, activated at start) shows the network's ad in its card. */
    @Test
    public void theChargingImproverShowsTheNetworksAdInItsCard() throws Exception {
        System.setProperty("standin.ads.fill", "true");
        ActivityController<ChargingImproverRadicalActivity> improver = ChargingImproverReportTest.openImproverFromTheChargingPush();
        ViewGroup card = improver.get().findViewById(R.id.charging_improver_ad_content_layout);
        assertTrue("an ad is displayed", waitFor(() -> texts(card).contains("Test Ad")));
        improver.pause().stop().destroy();
    }

    @Test
    public void withoutFillTheImproversAdCardStaysEmpty() throws Exception {
        ActivityController<ChargingImproverRadicalActivity> improver = ChargingImproverReportTest.openImproverFromTheChargingPush();
        ViewGroup card = improver.get().findViewById(R.id.charging_improver_ad_content_layout);
        waitFor(() -> false);
        assertEquals(0, card.getChildCount());
        improver.pause().stop().destroy();
    }

    @Test
    public void poolGroupsRunByPriorityAndVendorsByPrice() {
        AdConfig2 config = AdConfig2.create("expressad", "HomePage", JsonUtils.toMap("{\"mixingPool\":["
                + "{\"priority\":2,\"idsList\":[{\"adType\":\"MopubNative\",\"ids\":[\"m\"]}]},"
                + "{\"priority\":1,\"idsList\":["
                + "{\"adType\":\"FacebookNative\",\"ids\":[\"cheap\"],\"cpmInfo\":{\"Others\":{\"cpm\":0.5}}},"
                + "{\"adType\":\"FacebookNative\",\"ids\":[\"dear\"],\"cpmInfo\":{\"Others\":{\"cpm\":2.0}}},"
                + "{\"adType\":\"FacebookNative\",\"ids\":[\"old\"],\"osVersionFilter\":[\"1.\"]}]}]}"));
        List<AdPlacementConfig.MixingPoolItem> pool = config.poolConfig.mixingPool;
        assertEquals(2, pool.size());
        assertEquals(2, pool.get(0).itemList.size());
        assertEquals("dear", pool.get(0).itemList.get(0).ids[0]);
        assertEquals("cheap", pool.get(0).itemList.get(1).ids[0]);
        assertEquals("m", pool.get(1).itemList.get(0).ids[0]);
        // Vendor entries of an express placement can be preempted.
        assertTrue(pool.get(0).itemList.get(0) instanceof PreemptionAdConfig);
    }
}
