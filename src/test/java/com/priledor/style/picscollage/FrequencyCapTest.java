package com.priledor.style.picscollage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import net.vallara.ads.base.FrequencyCapProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrequencyCapTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private boolean askToLoad(AdVendor vendor) {
        Bundle extras = new Bundle();
        extras.putSerializable("adapterconfig", vendor);
        Bundle result = ProviderCaller.callWithRetry(context, FrequencyCapProvider.getContentUri(context),
                "canLoadAdAndRecordLoadingAd", extras);
        return result != null && result.getBoolean("CanLoadAd");
    }

    private static AdVendor vendor(String name, int cap, int minutes) {
        AdVendor vendor = new AdVendor(name);
        vendor.frequencyCap = cap;
        vendor.frequencyTime = minutes;
        return vendor;
    }

    @Test
    public void vendorIsRefusedOnceItsCapIsSpentAndOthersKeepTheirOwn() {
        AdVendor facebook = vendor("facebookbanner", 2, 5);
        assertTrue(askToLoad(facebook));
        assertTrue(askToLoad(facebook));
        assertFalse(askToLoad(facebook));
        assertTrue(askToLoad(vendor("admobinterstitial", 2, 5)));
    }

    @Test
    public void negativeCapOrNoWindowNeverRefuses() {
        AdVendor uncapped = vendor("dfpbanner", -1, -1);
        AdVendor noWindow = vendor("mopubinterstitial", 1, 0);
        for (int i = 0; i < 5; i++) {
            assertTrue(askToLoad(uncapped));
            assertTrue(askToLoad(noWindow));
        }
        assertFalse(askToLoad(vendor("inmobinative", 0, 5)));
    }
}
