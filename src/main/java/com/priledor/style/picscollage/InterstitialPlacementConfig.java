/*
 * Builds an interstitial placement config from a remote map. It plugs in a common config fixed at
 * 320 by 480, the same size wrapAds requires for express ads, and a pool config whose vendor items
 * come from PreemptionAdConfig.fromMap2.
 */
package com.priledor.style.picscollage;

import java.util.Map;

public final class InterstitialPlacementConfig extends AdPlacementConfig {
    /**
     * A non-static inner class, so each instance is tied to the InterstitialPlacementConfig that
     * created it through createPoolConfig.
     */
    public final class AdFactory extends PoolConfig {
        protected AdFactory(Map<String, ?> data, String placementId, VendorCommonConfig common) {
            super(data, placementId, common);
        }

        @Override
        public final AdRequestConfig createVendorItem(Map<String, ?> map, String placementId,
                                                 VendorCommonConfig vendorCommonConfig) {
            AdRequestConfig adConfig = PreemptionAdConfig.fromMap2(map, placementId,
                    vendorCommonConfig);
            return adConfig;
        }

    }

    private final int width = 320;
    private final int height = 480;

    /**
     * Null or empty data yields null, which InterstitialConfigs treats as no config and leaves
     * uncached. The constructor is private, so this is the only way to build an instance.
     */
    public static InterstitialPlacementConfig create2(String tag, String placementId,
                                                     Map<String, ?> data) {
        if (data == null || data.size() == 0) {
            return null;
        }

        return new InterstitialPlacementConfig(tag, placementId, data);
    }

    private InterstitialPlacementConfig(String tag, String placementId, Map<String, ?> root) {
        super(tag, placementId, root);
    }

    @Override
    public final VendorCommonConfig createCommonConfig(String placementId, Map<String, ?> data) {
        AdConfig2.BubbleSettings config = new AdConfig2.BubbleSettings(placementId, data, width, height);

        return config;
    }

    @Override
    public final PoolConfig createPoolConfig(String placementId, Map<String, ?> map,
                                           VendorCommonConfig vendorCommonConfig) {
        AdFactory adFactory = new AdFactory(map, placementId, vendorCommonConfig);

        return adFactory;
    }

}
