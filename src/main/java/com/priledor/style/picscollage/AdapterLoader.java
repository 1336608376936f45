package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds a vendor's adapter class, net.vallara.ads.adadapter.<Name>Adapter.<Name>Adapter, from the
 * vendor name in the ad config (matched without regard to case). Vendors whose adapter is not in
 * this app give null.
 */
public final class AdapterLoader {
    private static final String[] ADAPTERS = {
            "AdcolonyRewardedVideo", "AdmobBanner", "AdmobInterstitial", "AdmobNative",
            "AdmobRewardedVideo", "AdxInterstitial", "AdxRewardedVideo", "AmazonBanner",
            "AmazonInterstitial", "ApplovinBanner", "ApplovinInterstitial", "ApplovinNative",
            "ApplovinRewardedVideo", "BaiduInterstitial", "BaiduNative", "ChartboostRewardedVideo",
            "CriteoBanner", "DfpBanner", "DfpInterstitial", "DfpNative", "DfpRewardedVideo",
            "DisplayioInterstitial", "FacebookBanner", "FacebookInterstitial", "FacebookNative",
            "FacebookRewardedVideo", "FacebookbidBanner", "FacebookbidInterstitial",
            "FacebookbidNative", "FacebookbidNativeBanner", "FacebookbidRewardedVideo",
            "FacebooknativeBanner", "FlurryInterstitial", "FlurryNative", "InmobiBanner",
            "InmobiInterstitial", "InmobiNative", "InneractiveBanner", "InneractiveInterstitial",
            "IronsourceInterstitial", "IronsourceRewardedVideo", "MopubBanner", "MopubInterstitial",
            "MopubNative", "NexageBanner", "OpenxBanner", "SmaatoInterstitial",
            "SmaatovideoInterstitial", "TapjoyInterstitial", "TapjoyRewardedVideo",
            "UnityInterstitial", "UnityRewardedVideo", "VungleBanner", "VungleInterstitial",
            "VungleRewardedVideo", "YeahmobiNative"
    };
    private static final Map<String, Class<?>> found = new HashMap<>();

    public static synchronized Class<?> findAdapter(String vendorName) {
        if (vendorName == null) {
            return null;
        }
        String key = vendorName.toUpperCase(Locale.ENGLISH);
        if (found.containsKey(key)) {
            return found.get(key);
        }
        Class<?> adapterClass = null;
        for (String name : ADAPTERS) {
            if (name.toUpperCase(Locale.ENGLISH).equals(key)) {
                try {
                    adapterClass = Class.forName("net.vallara.ads.adadapter." + name + "Adapter." + name + "Adapter");
                } catch (Throwable e) {
                    adapterClass = null;
                }
                break;
            }
        }
        found.put(key, adapterClass);
        return adapterClass;
    }

    /**
     * Whether the vendor's adapter takes bids (a BidSource), so its load starts with a bid.
     */
    public static boolean isAvailable(String vendorName) {
        Class<?> adapterClass = findAdapter(vendorName);
        return adapterClass != null && BidSource.class.isAssignableFrom(adapterClass);
    }

    private AdapterLoader() {
    }
}
