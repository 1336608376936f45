package com.priledor.style.picscollage;

import java.util.Map;

/**
 * Placement config of an express ad view (the "expressAds" section): the pool of vendors as every
 * placement has it, plus how the view switches ads (auto switch interval, minimum show time,
 * preemption while shown, switch animation), the theme folder and the bubble hint on the action
 * button. Vendor entries are PreemptionAdConfigs whose common config is a BubbleSettings.
 */
public final class AdConfig2 extends AdPlacementConfig {

    public static final class AutoSwitch {
        public boolean enabled;
        public int intervalSeconds;

        AutoSwitch(Map<String, ?> map) {
            enabled = MapReader.getBoolean(map, false, "enable");
            intervalSeconds = MapReader.getInt(map, 30, "switchIntervalInSecond");
            // A zero or negative interval would switch without pause; the default is used instead.
            if (intervalSeconds <= 0) {
                intervalSeconds = 30;
            }
        }
    }

    public static final class AdSettings2 {
        public static final class ShowPreemption {
            public boolean enabled;
        }

        public final ShowPreemption showPreemption = new ShowPreemption();

        AdSettings2(Map<String, ?> map) {
            showPreemption.enabled = MapReader.getBoolean(map, false, "showPreemption", "enable");
        }
    }

    public static final class VendorInfo {
        public final CustomUiAssets themeSource;

        VendorInfo(Map<String, ?> map) {
            themeSource = new CustomUiAssets(MapReader.getStringOrDefault(map, "", "customUiAssetsPath"));
        }
    }

    /**
     * Common vendor settings with the ad's size and the bubble hint options.
     */
    public static class BubbleSettings extends VendorCommonConfig {
        public PreemptionAdConfig.AdSize2 size;
        public PreemptionAdConfig.LoadOptions options = new PreemptionAdConfig.LoadOptions();

        public BubbleSettings(String placementName, Map<String, ?> map, int width, int height) {
            super(placementName, map);
            size = new PreemptionAdConfig.AdSize2(width, height);
            options.enabled = MapReader.getBoolean(map, false, "bubble", "enable");
            options.needBubble = MapReader.getBoolean(map, true, "bubble", "needBubble");
            options.timeoutMs = MapReader.getInt(map, 1000, "bubble", "intervalInMillisecond");
            options.maxCount = MapReader.getInt(map, -1, "bubble", "maxCount");
        }
    }

    public String placementName;
    public AutoSwitch autoSwitch;
    public boolean waitForMinShowTime;
    public AdSettings2 preemptionSettings;
    public String switchAnimation;
    public boolean compactImages;
    public VendorInfo vendorInfo;

    private AdConfig2(String placementName, String placementId, Map<String, ?> data) {
        super(placementName, placementId, data);
        this.placementName = placementId;
        autoSwitch = new AutoSwitch(MapReader.getMap(data, "autoSwitch"));
        waitForMinShowTime = MapReader.getBoolean(data, true, "waitForMinShowTime");
        preemptionSettings = new AdSettings2(data);
        switchAnimation = MapReader.getStringOrDefault(data, "", "switchAnimation");
        compactImages = MapReader.getBoolean(data, false, "compactImages");
        vendorInfo = new VendorInfo(data);
    }

    /**
     * Null for missing or empty data, as AdPlacementConfig.create.
     */
    public static AdConfig2 create(String placementName, String placementId, Map<String, ?> data) {
        if (data == null || data.size() == 0) {
            return null;
        }
        return new AdConfig2(placementName, placementId, data);
    }

    public static AdConfig2 fromConfig(String placementName, String placementId, Map<String, ?> data) {
        return create(placementName, placementId, data);
    }

    @Override
    protected VendorCommonConfig createCommonConfig(String placementName, Map<String, ?> data) {
        return new BubbleSettings(placementName, data,
                MapReader.getInt(data, 0, "width"), MapReader.getInt(data, 0, "height"));
    }

    @Override
    protected PoolConfig createPoolConfig(String placementId, Map<String, ?> map, VendorCommonConfig commonConfig) {
        return new PoolConfig(map, placementId, commonConfig) {
            @Override
            protected AdRequestConfig createVendorItem(Map<String, ?> item, String poolName, VendorCommonConfig common) {
                return PreemptionAdConfig.fromMap2(item, poolName, common);
            }
        };
    }
}
