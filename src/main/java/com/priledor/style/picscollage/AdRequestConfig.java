/*
 * Turns a raw vendor configuration map into an AdRequestConfig describing one ad request. fromMap
 * creates a Builder, fillBuilder reads each setting from the map with its default, and build hands
 * back the builder's own config instance, or null when the vendor name or id list is missing. The
 * Builder setters write straight into that shared instance, and several of them clamp out-of-range
 * input. Readers use hasAdType, joinIds, describe and toString, and the frequency setters write
 * into the AdVendor held in setting.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 广告配置类。
 */
public class AdRequestConfig implements Cloneable {

    /**
     * 仅用于构造{@link AdRequestConfig}实例的辅助类。
     */
    public static class Builder {
        /**
         * The builder mutates this one instance in place and build returns it without copying, so
         * any setter called after build still changes the returned config.
         */
        protected final AdRequestConfig config;

        /**
         * Starts from a new config holding the field defaults: cpm 0, one load of one ad, content
         * mask 3 and network type ALL.
         */
        Builder() {
            this(new AdRequestConfig());
        }

        /**
         * Lets a subclass builder fill in a config instance it supplies.
         */
        protected Builder(AdRequestConfig config) {
            this.config = config;
        }

        /**
         * AdVendor uppercases the name, so the name must not be null.
         */
        public final Builder setSettingName(String name) {
            config.setting = new AdVendor(name);
            return this;
        }

        public final Builder setCustomParams(Map<String, ?> rawConfig) {
            config.rawConfig = rawConfig;
            return this;
        }

        /**
         * The mask bits mean 1 app, 2 link and 3 both, and hasAdType tests them.
         */
        public final Builder setAdType(int adTypeMask) {
            config.adTypeMask = adTypeMask;
            return this;
        }

        public final Builder setIds(String... ids) {
            config.ids = ids;
            return this;
        }

        /**
         * Returns null unless both the vendor setting and the id array have been set, and fromMap
         * passes that null on to its caller.
         */
        public final AdRequestConfig build() {
            if (config.setting != null && config.ids != null) {
                return config;
            }
            return null;
        }

        /**
         * A negative CPM is stored as 0, so -2.5 becomes 0 while 0 and 3.2 are kept as given.
         */
        public final Builder setCpm(float cpm) {
            if (cpm < 0) {
                config.cpm = 0;
            } else {
                config.cpm = cpm;
            }

            return this;
        }

        /**
         * A negative ratio falls back to 1, the field default. A ratio of 0 is kept.
         */
        public final Builder setPriceRatio(float priceRatio) {
            if (priceRatio < 0) {
                config.priceRatio = 1f;
            } else {
                config.priceRatio = priceRatio;
            }


            return this;
        }

        /**
         * Zero or negative counts become 1, so 0 gives 1 and 5 stays 5.
         */
        public final Builder setLoadCount(int loadCount) {
            if (loadCount <= 0) {
                config.loadCount = 1;
            } else {
                config.loadCount = loadCount;
            }

            return this;
        }

        /**
         * Uses the same rule as setLoadCount: any value of 0 or below is stored as 1.
         */
        public final Builder setCountPerLoad(int countPerLoad) {
            if (countPerLoad <= 0) {
                config.countPerLoad = 1;
            } else {
                config.countPerLoad = countPerLoad;
            }

            return this;
        }

        public final Builder setFlashEnabled(boolean enabled) {
            config.flashEnabled = enabled;
            return this;
        }

        public final Builder setFlashCount(int count) {
            config.flashCount = count;
            return this;
        }

        public final Builder setFlashInterval(long interval) {
            config.flashInterval = interval;
            return this;
        }

        public final Builder setListener(AdPlacementConfig.VendorCommonConfig listener) {
            config.listener = listener;
            return this;
        }

        public final Builder setNetworkType(AdRequestConfig.NetworkType networkType) {
            config.networkType = networkType;
            return this;
        }

        public final Builder setContentUrl(String contentUrl) {
            config.contentUrl = contentUrl;
            return this;
        }


        public final Builder setPlacement(String placement) {
            config.placement = placement;
            return this;
        }

        public final Builder setUiStyle(String uiStyle) {
            config.uiStyle = uiStyle;
            return this;
        }


        public final Builder setCloseButtonStyle(String style) {
            config.closeButtonStyle = style;
            return this;
        }

        public final Builder setRewardedCoinsMin(int min) {
            config.rewardedCoinsMin = min;
            return this;
        }

        public final Builder setRewardedCoinsMax(int max) {
            config.rewardedCoinsMax = max;
            return this;
        }

    }

    /**
     * 广告联网类型
     */
    public enum NetworkType {
        /**
         * 不限网络
         */
        ALL(0),
        /**
         * 仅支持在wifi网络下进行
         */
        ONLY_WIFI(1),
        /**
         * 仅支持在非wifi网络的情况下联网广告
         */
        ONLY_NOT_WIFI(2),
        ;

        private int value;

        NetworkType(int value) {
            this.value = value;
        }

        /**
         * Keys are the decimal strings of each constant's value ("0", "1" and "2"), filled once by
         * the static block below, so fromValue can look up the raw text from the config directly.
         */
        private static final HashMap<String, AdRequestConfig.NetworkType> VALUE_MAP = new HashMap<String, AdRequestConfig.NetworkType>();

        static {
            AdRequestConfig.NetworkType[] types;
            int count = (types = values()).length;

            for (int index = 0; index < count; ++index) {
                AdRequestConfig.NetworkType type = types[index];
                VALUE_MAP.put(String.valueOf(type.value), type);
            }

        }

        /**
         * Null or unmatched text yields the default ALL, so "1" gives ONLY_WIFI, while "wifi" or
         * "3" gives ALL.
         */
        public static AdRequestConfig.NetworkType fromValue(String value) {
            if (value == null) {
                return DEFAULT_NETWORK_TYPE;
            } else {
                AdRequestConfig.NetworkType networkType = VALUE_MAP.get(value);
                return networkType == null ? DEFAULT_NETWORK_TYPE : networkType;
            }
        }
    }


    /**
     * 广告信息
     */
    public AdVendor setting;
    /**
     * 原始配置参数
     */
    public Map<String, ?> rawConfig;
    /**
     * 广告CPM
     */
    public float cpm = 0;
    /**
     * 每次加载的广告数
     */
    public int countPerLoad = 1;
    /**
     * 加载数
     */
    public int loadCount = 1;
    /**
     * Ad support networks for the specified network environment:
     * 0 : no limit
     * 1 : wifi only
     * 2 : non-wifi only
     */
    NetworkType networkType = DEFAULT_NETWORK_TYPE;
    /**
     * 价格系数
     */
    private float priceRatio = 1;
    /**
     * 广告ids
     */
    public String[] ids = null;
    /**
     * uiStyle 默认空串
     */
    public String uiStyle = "";
    /**
     * closeButtonStyle 默认空串
     */
    public String closeButtonStyle = "";
    /**
     * 拓展字段
     */
    public Map<String, Object> customParams = new HashMap<String, Object>();
    /**
     * 广告内容过滤，1是app，2是link，3是两者
     */
    private int adTypeMask = 3;
    /**
     * 入口
     */
    public String placement = "null";
    /**
     * 内容URL
     */
    public String contentUrl = "";
    /**
     * These two fields are package-private and filled by fillBuilder from the rewardedCoins max
     * and min entries, each defaulting to 1.
     */
    int rewardedCoinsMax = 1;
    int rewardedCoinsMin = 1;
    public AdPlacementConfig.VendorCommonConfig listener;
    /**
     * 是否开启 闪屏开关
     */
    public boolean flashEnabled;
    /**
     * 闪屏次数
     */
    public int flashCount;
    /**
     * 闪屏间隔
     */
    public long flashInterval;

    /**
     * Both the networkType field initializer and NetworkType.fromValue use this value as their
     * fallback.
     */
    private static final AdRequestConfig.NetworkType DEFAULT_NETWORK_TYPE;

    static {
        DEFAULT_NETWORK_TYPE = NetworkType.ALL;
    }


    /**
     * 设置频次控制参数。
     *
     * @param liveTime      广告存活时间
     * @param frequencyCap  次数上限
     * @param frequencyTime 频次时间
     */
    @Deprecated
    public final void setFrequencyRules(int liveTime, int frequencyCap, int frequencyTime) {
        // Dereferences setting without a check, so the vendor must already be set. The values go
        // into the AdVendor object itself, so every holder of that AdVendor sees them.
        AdVendor setting = this.setting;
        setting.liveTime = liveTime;
        setting.frequencyCap = frequencyCap;
        setting.frequencyTime = frequencyTime;
    }
    /**
     * Only the cap comes from the caller. liveTime is fixed at 60*60 = 3600, frequencyTime at 5
     * and minShowTime at 30, and the AdVendor getters can still replace these with remote values.
     */
    public final void configureFrequency(int frequencyCap) {
        AdVendor setting = this.setting;
        setting.liveTime = 60 * 60;
        setting.frequencyCap = frequencyCap;
        setting.frequencyTime = 5;
        setting.minShowTime = 30;
    }



    /**
     * Needs setting to be non-null. For placement "home", vendor name "X", CPM 1.5 and ids [a, b],
     * it yields "vendor->( placement=>home, name=>X, CPM=>1.5, id=>{a}_{b} )".
     */
    public final String describe() {
        return "vendor->( placement=>" + this.placement + ", name=>" + this.setting.name + ", CPM=>" + this.cpm + ", id=>" + this.joinIds() + " )";
    }


    /**
     * Copies each setting from rawConfig into the builder through the setters, so the clamping
     * rules in those setters apply. Where a key or nested path is missing, the default given to
     * MapReader is used instead.
     */
    protected static void fillBuilder(AdRequestConfig.Builder builder, Map<String, ?> rawConfig, String placement, AdPlacementConfig.VendorCommonConfig listener) {
        builder.setCustomParams(rawConfig);
        builder.setSettingName(MapReader.getStringOrDefault(rawConfig, "", new String[]{"adType"}));
        builder.setContentUrl(MapReader.getStringOrDefault(rawConfig, "", new String[]{"contentUrl"}));

        // Only String elements are kept and any other elements are skipped. When the list is
        // absent, ids stays null and build returns null.
        List customIds = MapReader.getList(rawConfig, "ids");
        if (customIds != null) {
            List<String> idList = new ArrayList<String>();
            Iterator<?> iterator = customIds.iterator();

            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof String) {
                    idList.add((String) item);
                }
            }

            String[] idArray = new String[idList.size()];
            idList.toArray(idArray);
            builder.setIds(idArray);
        }

        // The CPM is read from the nested path cpmInfo, Others, cpm and defaults to 0.
        builder.setCpm(MapReader.getFloat(rawConfig, 0f, new String[]{"cpmInfo", "Others", "cpm"}));
        builder.setCountPerLoad(MapReader.getInt(rawConfig, 1, new String[]{"countPerLoad"}));
        builder.setLoadCount(MapReader.getInt(rawConfig, 1, new String[]{"loadCount"}));
        // The raw networkType string is mapped through NetworkType.fromValue, so a missing or
        // unknown value becomes ALL.
        builder.setNetworkType(NetworkType.fromValue(MapReader.getString(rawConfig, new String[]{"networkType"})));
        builder.setPriceRatio(MapReader.getFloat(rawConfig, 1f, new String[]{"priceRatio"}));
        builder.setUiStyle(MapReader.getStringOrDefault(rawConfig, "", new String[]{"uiStyle"}));
        builder.setCloseButtonStyle(MapReader.getStringOrDefault(rawConfig, "", new String[]{"closeButtonStyle"}));
        builder.setPlacement(placement);
        builder.setFlashEnabled(MapReader.getBoolean(rawConfig, false, new String[]{"flashEnable"}));
        // The flash count defaults to -1. The flash interval is read as an int with default 1000
        // and then widened to long.
        builder.setFlashCount(MapReader.getInt(rawConfig, -1, new String[]{"flashCount"}));
        builder.setFlashInterval((long) MapReader.getInt(rawConfig, 1000, new String[]{"flashInterval"}));
        builder.setRewardedCoinsMax(MapReader.getInt(rawConfig, 1, new String[]{"rewardedCoins", "max"}));
        builder.setRewardedCoinsMin(MapReader.getInt(rawConfig, 1, new String[]{"rewardedCoins", "min"}));

        builder.setListener(listener);
        // Every raw entry is also merged into customParams, including the keys already mapped to
        // typed fields above, so rawConfig must not be null here.
        builder.config.customParams.putAll(rawConfig);
        // Matching ignores case, so "APP" maps to 1 and "Link" maps to 2. "both", an empty value
        // or any other text maps to 3.
        String contentType = MapReader.getStringOrDefault(rawConfig, "", new String[]{"adContentType", "adTypeFilter"});
        if (contentType.equalsIgnoreCase("app")) {
            builder.setAdType(1);
        } else if (contentType.equalsIgnoreCase("link")) {
            builder.setAdType(2);
        } else if (contentType.equalsIgnoreCase("both")) {
            builder.setAdType(3);
        } else {
            builder.setAdType(3);
        }
    }

    /**
     * Returns null when the raw map has no usable ids list, following the rule in build.
     */
    public static AdRequestConfig fromMap(Map<String, ?> rawConfig, String placement, AdPlacementConfig.VendorCommonConfig listener) {
        AdRequestConfig.Builder builder = new AdRequestConfig.Builder();
        fillBuilder(builder, rawConfig, placement, listener);
        return builder.build();
    }

    /**
     * Every bit of type must be present in the mask. With mask 3, type 1 gives true. With mask 1,
     * type 2 gives false, and so does type 3, because 1 & 3 is 1 and not 3.
     */
    public final boolean hasAdType(int type) {
        return (this.adTypeMask & type) == type;
    }

    /**
     * 拼接config里所有有效的广告id。
     */
    public final String joinIds() {
        // Each id is wrapped as "_{id}", then the first underscore is dropped, so [a, b] becomes
        // "{a}_{b}". A null or empty array gives "".
        if (this.ids != null && this.ids.length != 0) {
            StringBuilder builder = new StringBuilder();

            for (int i = 0; i < this.ids.length; ++i) {
                builder.append("_{" + this.ids[i] + "}");
            }

            builder.deleteCharAt(0);
            return builder.toString();
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        String adType;
        // Masks 1, 2 and 3 print as App, Link and Both. Any other mask value prints as its number.
        if (this.adTypeMask == 1) {
            adType = "App";
        } else if (this.adTypeMask == 2) {
            adType = "Link";
        } else if (this.adTypeMask == 3) {
            adType = "Both";
        } else {
            adType = String.valueOf(this.adTypeMask);
        }

        return super.toString() + ": "
                + "{ \n"
                + "\tadType=" + this.setting + "\n"
                + "\tcpm=" + this.cpm + "\n"
                + "\tids=" + Arrays.asList(this.ids) + "\n"
                + "\tloadCount=" + this.loadCount + "\n"
                + "\tcountPerLoad=" + this.countPerLoad + "\n"
                + "\tnetworkType=" + this.networkType + "\n"
                + "\tpriceRatio=" + this.priceRatio + "\n"
                + "\tadContentType=" + adType + "\n"
                + "\tuiStyle=" + this.uiStyle + "\n"
                + "\tcloseButtonStyle=" + this.closeButtonStyle + "\n"
                + "}";
    }
}
