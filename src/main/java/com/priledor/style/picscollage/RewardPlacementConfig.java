/*
 * Config for a rewarded-ad placement. createIfPresent returns null for a null or empty map, for
 * example {}, and callers treat that null as an unknown placement.
 */
package com.priledor.style.picscollage;

import java.util.Map;

public final class RewardPlacementConfig extends AdPlacementConfig {
    private RewardPlacementConfig(String loaderSource, String placement, Map<String, ?> config) {
        super(loaderSource, placement, config);
    }

    public static RewardPlacementConfig createIfPresent(String loaderSource, String placement, Map<String, ?> config) {
        if (config == null || config.size() == 0) {
            return null;
        }
        return new RewardPlacementConfig(loaderSource, placement, config);
    }
}
