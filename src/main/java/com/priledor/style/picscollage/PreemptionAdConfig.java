/*
 * Ad request config that adds a preemption ratio read from a map and exposes the ad size held in
 * its listener settings; fromMap2 builds it through its builder.
 */
package com.priledor.style.picscollage;

import java.util.Map;

public final class PreemptionAdConfig extends AdRequestConfig {
    public static final Float DEFAULT_RATIO = 2.0F;
    public float preemptionRatio;

    /**
     * Assumes listener is an AdConfig2.BubbleSettings; any other type throws ClassCastException.
     */
    public final PreemptionAdConfig.AdSize2 getSize() {
        return ((AdConfig2.BubbleSettings)listener).size;
    }

    protected PreemptionAdConfig() {
        preemptionRatio = PreemptionAdConfig.DEFAULT_RATIO;
    }

    /**
     * fillBuilder sets the shared fields first; the ratio is then read from the
     * showPreemptionRatio key, with 2.0 as default. Example: 0.5 becomes 2.0, while 1.0 and 3.5
     * are kept.
     */
    public static PreemptionAdConfig fromMap2(Map<String, ?> sourceMap, String requestId, AdPlacementConfig.VendorCommonConfig vendorCommonConfig) {
        PreemptionAdConfig.PreemptionAdConfigBuilder builder = new PreemptionAdConfig.PreemptionAdConfigBuilder();
        fillBuilder(builder, sourceMap, requestId, vendorCommonConfig);
        float preemptionRatio = MapReader.getFloat(sourceMap, DEFAULT_RATIO, new String[]{"showPreemptionRatio"});
        // Ratios below 1 are invalid and fall back to the default
        builder.setPreemptionRatio(preemptionRatio < 1.0F ? DEFAULT_RATIO : preemptionRatio);
        return (PreemptionAdConfig)builder.build();
    }

    public static final class PreemptionAdConfigBuilder extends AdRequestConfig.Builder {
        /**
         * Package-private, so builders come from this package, as in fromMap2; it wraps a fresh
         * PreemptionAdConfig whose ratio starts at DEFAULT_RATIO.
         */
        PreemptionAdConfigBuilder() {
            super(new PreemptionAdConfig());
        }

        public final PreemptionAdConfig.PreemptionAdConfigBuilder setPreemptionRatio(float preemptionRatio) {
            ((PreemptionAdConfig)config).preemptionRatio = preemptionRatio;
            return this;
        }
    }

    /**
     * Holder of load settings with public mutable fields; timeoutMs defaults to 1000 milliseconds.
     */
    public static final class LoadOptions {
        public long timeoutMs = 1000L;
        public int maxCount = -1;
        public boolean paused = false;
        public boolean enabled = true;
        public boolean needBubble = true;

        public LoadOptions() {
        }
    }

    public static final class AdSize2 {
        public int width;
        public int height;

        public AdSize2(int w, int h) {
            width = w;
            height = h;
        }
    }
}
