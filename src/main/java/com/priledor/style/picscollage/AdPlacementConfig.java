/*
 * Turns a placement's raw configuration map into typed settings: preload, preemption, retry,
 * standby, options shared by every vendor, and a mixing pool of priority groups that hold vendor
 * request configs. create rejects a null or empty map. Otherwise the constructor calls initialize,
 * which reads each section through MapReader with defaults and replaces some negative numbers. The
 * common config is built before the pool because the pool hands it to every request config. Groups
 * are sorted by ascending priority and each group's requests by descending cpm. Request entries
 * whose osVersion filter excludes the running Android release are dropped.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdPlacementConfig {

    public static final class PreemptionConfig {
        /**
         * Seconds between preemption rounds; PreemptionLoadStrategy multiplies it by 1000 before
         * scheduling the next round.
         */
        public int roundGapInSecond;
        // 抢占，最大尝试次数
        public int maxRetryNumber;
        // 抢占，启动延时
        public int startDelayInSecond;

        /**
         * Read with default false.
         */
        boolean enable;

        /**
         * A negative value falls back to the same default used when the key is absent, so
         * roundGapInSecond -3 becomes 20 and maxRetryNumber -1 becomes 5; zero is kept as given.
         */
        private PreemptionConfig(Map<String, ?> map) {
            roundGapInSecond = MapReader.getInt(map, 20, "roundGapInSecond");

            if (roundGapInSecond < 0) {
                roundGapInSecond = 20;
            }

            maxRetryNumber = MapReader.getInt(map, 5, "maxRetryNumber");

            if (maxRetryNumber < 0) {
                maxRetryNumber = 5;
            }

            startDelayInSecond = MapReader.getInt(map, 0, "startDelayInSecond");

            if (startDelayInSecond < 0) {
                startDelayInSecond = 0;
            }

            enable = MapReader.getBoolean(map, false, "enable");
        }
    }

    /**
     * The constructor reads no configuration and sets both fields to zero. StandardLoadStrategy
     * compares maxLoadCount with the round number to decide whether to run another round.
     */
    public static final class RetryConfig {
        public int maxLoadCount;
        public int delayInMillisecond;

        private RetryConfig() {
            maxLoadCount = 0;
            delayInMillisecond = 0;
        }
    }

    public static final class PreloadConfig {

        public enum PreloadStrategy {
            SESSION,
            APP,
            INITIATIVE;

            /**
             * Looks the name up upper-cased with the English locale, so "app", "App" and "APP" all
             * give APP whatever the device locale is. An unknown or empty name gives SESSION and
             * logs an event.
             */
            public static PreloadStrategy parse(String strategyString) {
                PreloadStrategy strategy = strategyByName.get(strategyString.toUpperCase(Locale.ENGLISH));
                if (strategy == null) {
                    strategy = SESSION;
                    FirebaseEventLogger.logFirebaseEvent("AcbAdEvent_StrategyEmpty", "strategy_empty", "strategy is empty");
                }
                return strategy;
            }

            /**
             * Filled once, in the static block, from values(), keyed by each constant's
             * upper-cased name.
             */
            private final static HashMap<String, PreloadStrategy> strategyByName;

            static {
                strategyByName = new HashMap<String, PreloadStrategy>();
                for (PreloadStrategy strategy : PreloadStrategy.values()) {
                    strategyByName.put(strategy.toString().toUpperCase(Locale.ENGLISH), strategy);
                }
            }
        }

        int inventory;
        PreloadStrategy strategy;

        PreloadConfig(Map<String, ?> map) {
            // A missing key reads as "", which goes through parse's fallback to SESSION and also
            // logs the empty-strategy event.
            strategy = PreloadStrategy.parse(MapReader.getStringOrDefault(map, "", "strategy"));
            inventory = MapReader.getInt(map, 0, "inventory");
            if (inventory < 0) {
                inventory = 0;
            }
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(super.toString());
            sb.append(": {\n");
            sb.append("\tinventory=");
            sb.append(inventory);
            sb.append("\n\tstrategy=");
            sb.append(strategy);
            sb.append("\n}");
            return sb.toString();
        }
    }

    /**
     * Options shared by every vendor request of one placement. initialize builds it through
     * createCommonConfig, and PoolConfig passes it into each AdRequestConfig.
     */
    public static class VendorCommonConfig {
        boolean preCacheIcon;
        public boolean preCacheImage;
        public boolean preCacheVideo;
        private int delayClickableInMillisSecond;
        public String placementName;
        // Whether an ad gets onStart, and then onStop, as it enters the pool.
        boolean autoStart;
        boolean autoStop;

        public AdPolicy policy;

        @Override
        public String toString() {
            return "AcbvendorCommonConfig{" +
                    "isPreCacheIcon=" + preCacheIcon +
                    ", isPreCacheImage=" + preCacheImage +
                    ", isPreCacheVideo=" + preCacheVideo +
                    ", delayClickableInMillisSecond=" + delayClickableInMillisSecond +
                    '}';
        }

        /**
         * Every flag defaults to false and the clickable delay defaults to 0; a negative delay is
         * kept. policy is built only when a "policy" map is present and is null otherwise.
         */
        protected VendorCommonConfig(String placementName, Map<String, ?> map) {
            this.placementName = placementName;
            this.preCacheIcon = MapReader.getBoolean(map, false, "preCacheIcon");
            this.preCacheImage = MapReader.getBoolean(map, false, "preCacheImage");
            this.preCacheVideo = MapReader.getBoolean(map, false, "preCacheVideo");
            this.delayClickableInMillisSecond = MapReader.getInt(map, 0, "delayClickableInMillisSecond");
            this.autoStart = MapReader.getBoolean(map, false, "autoStart");
            this.autoStop = MapReader.getBoolean(map, false, "autoStop");

            Map<String, ?> policyMap = MapReader.getMap(map, "policy");
            policy = policyMap == null ? null : new AdPolicy(policyMap);
        }
    }

    /**
     * Read unconditionally in initialize, so it exists even when the "standby" map is absent.
     */
    public static final class StandbyConfig {
        int loadWaitTimeInMillisecond;
        public boolean enable;

        private StandbyConfig(Map<String, ?> map) {
            // Defaults to 5000 when absent. A negative value becomes 0 rather than the default,
            // unlike PreemptionConfig.
            loadWaitTimeInMillisecond = MapReader.getInt(map, 5000, "loadWaitTimeInMillisecond");
            if (loadWaitTimeInMillisecond < 0) {
                loadWaitTimeInMillisecond = 0;
            }
            enable = MapReader.getBoolean(map, false, "enable");
        }
    }

    public String placementId;
    PreloadConfig preload;
    PreemptionConfig preemption;
    RetryConfig loadStrategy;
    public StandbyConfig standby;
    public PoolConfig poolConfig;

    public VendorCommonConfig commonConfig;

    /**
     * Reset to false each time initialize runs.
     */
    boolean loading;
    boolean deDuplicate;

    public boolean loaderDeDuplicate;

    boolean preloadOnlyInWifi;

    boolean packageFilter;

    public boolean strictMinShowTime;

    /**
     * Returns true when the entry should be dropped. A non-empty "<key>Filter" list acts as an
     * allow-list, and any "<key>Exception" list is then ignored. Otherwise a non-empty
     * "<key>Exception" list acts as a deny-list. With neither list, nothing is dropped. Matching
     * is a case-insensitive prefix test, and non-string items are skipped. Example:
     * osVersionFilter ["8", "9"] with release "9.0" keeps the entry, while release "10" drops it.
     * A filter item "1" would match both "10" and "11".
     */
    static private boolean isVendorFiltered(Map<String, ?> data, String key, String value) {
        String filterKey = key + "Filter";
        String exceptionKey = key + "Exception";
        value = value.toUpperCase(Locale.ENGLISH);
        List<?> vendorFilter = MapReader.getList(data, filterKey);
        List<?> vendorException = MapReader.getList(data, exceptionKey);

        if (vendorFilter != null && vendorFilter.size() > 0) {
            for (Object item : vendorFilter) {
                if (item instanceof String && value.startsWith(((String) item).toUpperCase(Locale.ENGLISH)))
                    return false;
            }
            return true;
        } else if (vendorException != null && vendorException.size() > 0) {
            for (Object item : vendorException) {
                if (item instanceof String && value.startsWith(((String) item).toUpperCase(Locale.ENGLISH))) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Order matters: commonConfig must exist before createPoolConfig runs, because it is passed
     * into every request config. preload stays null when its map is absent, but preemption and
     * standby are always constructed.
     */
    protected void initialize(String placementName, String placementId, Map<String, ?> data) {
        loading = false;

        // ---------------------- preload配置 ----------------------
        Map<String, ?> preloadMap = MapReader.getMap(data, "preload");
        preload = preloadMap == null ? null : new PreloadConfig(preloadMap);

        // ---------------------- preemption 抢占配置 ----------------------
        Map<String, ?> preemptionMap = MapReader.getMap(data, "preemption");
        preemption = new PreemptionConfig(preemptionMap);

        // ---------------------- loadStrategy 同一优先级load失败重试 ----------------------
        MapReader.getMap(data, "loadStrategy");
        loadStrategy = new RetryConfig();

        // ---------------------- commonConfig
        commonConfig = createCommonConfig(placementName, data);

        // ---------------------- standby配置 ----------------------
        Map<String, ?> standbyMap = MapReader.getMap(data, "standby");
        standby = new StandbyConfig(standbyMap);

        // ---------------------- mixingPool配置 ----------------------
        poolConfig = createPoolConfig(placementId, data, commonConfig);

        deDuplicate = MapReader.getBoolean(data, false, "deDuplicate");

        loaderDeDuplicate = MapReader.getBoolean(data, false, "loaderDeDuplicate");

        preloadOnlyInWifi = MapReader.getBoolean(data, false, "preloadOnlyInWifi");

        packageFilter = MapReader.getBoolean(data, false, "packageFilter");

        // Defaults to true, unlike every other flag read here.
        strictMinShowTime = MapReader.getBoolean(data, true, "strictMinShowTime");

    }

    /**
     * initialize runs from this constructor, so a subclass override of createCommonConfig or
     * createPoolConfig executes before that subclass's own field initializers have run.
     */
    protected AdPlacementConfig(String placementName, String placementId, Map<String, ?> data) {
        this.placementId = placementId;
        initialize(placementName, this.placementId, data);
    }

    /**
     * A null or empty map yields null rather than a config full of defaults.
     * PlacementLoaderManager.getLoader returns null for such a config.
     */
    public static AdPlacementConfig create(String placementName, String placementId, Map<String, ?> data) {
        if (data == null || data.size() == 0) {
            return null;
        }
        AdPlacementConfig config = new AdPlacementConfig(placementName, placementId, data);
        return config;
    }



    /**
     * Override point for a subclass that needs a richer common config; it receives the whole
     * placement map.
     */
    protected VendorCommonConfig createCommonConfig(String placementName, Map<String, ?> commonMap) {
        return new VendorCommonConfig(placementName, commonMap);
    }

    protected PoolConfig createPoolConfig(String poolName, Map<String, ?> mixPoolMap, VendorCommonConfig commonConfig) {
        return new PoolConfig(mixPoolMap, poolName, commonConfig);
    }

    /**
     * Holds a placement's groups, sorted by ascending priority, with each group's requests sorted
     * by descending cpm.
     */
    public static class PoolConfig {

        protected String poolName;

        public List<MixingPoolItem> mixingPool;

        protected PoolConfig(Map<String, ?> map, String poolName, VendorCommonConfig commonConfig) {
            this.poolName = poolName;
            loadMixingPool(map, poolName, commonConfig);
        }

        public final String getName() {
            return poolName;
        }

        /**
         * An absent "mixingPool" list gives an empty pool. Each entry must be a map; anything else
         * fails the cast and aborts parsing.
         */
        protected void loadMixingPool(Map<String, ?> map, String poolName, VendorCommonConfig commonConfig) {

            List<?> itemList = MapReader.getList(map, "mixingPool");

            List<MixingPoolItem> mixingPoolItems = new ArrayList<>();
            if (itemList != null) {
                for (Object item : itemList) {
                    Map<String, ?> itemMap = (Map<String, ?>) item;
                    List<AdRequestConfig> requestConfigs = parseIdsList(itemMap, "idsList", commonConfig);
                    MixingPoolItem poolItem = new MixingPoolItem(itemMap, requestConfigs);
                    mixingPoolItems.add(poolItem);
                }
            }

            // Ascending priority: the comparator returns -1 when o2 is larger, so o1 comes first.
            // Priorities 3, 1, 2 end up as 1, 2, 3. Collections.sort is stable, so equal
            // priorities keep their config order.
            Collections.sort(mixingPoolItems, new Comparator<MixingPoolItem>() {

                @Override
                public int compare(MixingPoolItem o1, MixingPoolItem o2) {
                    return (o2.priority == o1.priority) ? 0 : ((o2.priority > o1.priority) ? -1 : 1);
                }
            });

            mixingPool = mixingPoolItems;
        }

        /**
         * A null return is allowed; parseIdsList skips it.
         */
        protected AdRequestConfig createVendorItem(Map<String, ?> map, String poolName, VendorCommonConfig commonConfig) {
            return AdRequestConfig.fromMap(map, poolName, commonConfig);
        }

        /**
         * Each entry's own osVersionFilter or osVersionException list is checked against the
         * device's Build.VERSION.RELEASE string before a request config is created.
         */
        private List<AdRequestConfig> parseIdsList(Map<String, ?> map, String key, VendorCommonConfig commonConfig) {
            List<?> arr = MapReader.getList(map, key);
            List<AdRequestConfig> requestConfigs = new ArrayList<>();
            String osVersion = android.os.Build.VERSION.RELEASE;

            if (arr != null) {
                for (Object obj : arr) {
                    Map<String, ?> item = (Map<String, ?>) obj;
                    if (!isVendorFiltered(item, "osVersion", osVersion)) {
                        AdRequestConfig requestConfig = createVendorItem(item, poolName, commonConfig);
                        if (requestConfig != null) {
                            requestConfigs.add(requestConfig);
                        }
                    }
                }
            }

            // Descending cpm: the comparator returns 1 when rhs is larger, so cpm 0.5, 2.0, 1.0
            // becomes 2.0, 1.0, 0.5. PreemptionLoadStrategy.getTopPrice relies on index 0 being
            // each group's highest cpm.
            Collections.sort(requestConfigs, new Comparator<AdRequestConfig>() {

                @Override
                public int compare(AdRequestConfig lhs, AdRequestConfig rhs) {
                    return (rhs.cpm == lhs.cpm) ? 0 : ((rhs.cpm > lhs.cpm) ? 1 : -1);
                }
            });
            return requestConfigs;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(super.toString());
            sb.append(": { \n");
            sb.append("\tmixingPoolItemList=");
            sb.append(mixingPool);
            sb.append("\n}");
            return sb.toString();
        }
    }

    /**
     * priority defaults to 0. loadTimeoutInMillisecond defaults to -1 and is not range-checked.
     * parallelCount defaults to 1, and 0 or a negative value also becomes 1, because the load
     * strategies size a TaskDispatcher with it.
     */
    public static final class MixingPoolItem {
        int priority;
        public int loadTimeoutInMillisecond;
        public List<AdRequestConfig> itemList;
        public int parallelCount;

        public MixingPoolItem(Map<String, ?> map, List<AdRequestConfig> itemList) {
            priority = MapReader.getInt(map, 0, "priority");

            loadTimeoutInMillisecond = MapReader.getInt(map, -1, "loadTimeoutInMillisecond");

            this.itemList = itemList;

            parallelCount = MapReader.getInt(map, 1, "parallelCount");
            if (parallelCount <= 0) {
                parallelCount = 1;
            }
        }
    }


    /**
     * Omits preemption, standby, loadStrategy and commonConfig.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(": { \n\tpreload=");
        sb.append(preload);
        sb.append("\n\tpoolConfig=");
        sb.append(poolConfig);
        sb.append("\n\tdeDuplicate=");
        sb.append(deDuplicate);
        sb.append("\n\tloaderDeDuplicate=");
        sb.append(loaderDeDuplicate);
        sb.append("\n\tpreloadOnlyInWifi=");
        sb.append(preloadOnlyInWifi);
        sb.append("\n\tpackageFilter=");
        sb.append(packageFilter);
        sb.append("\n\tstrictMinShowTime=");
        sb.append(strictMinShowTime);
        sb.append("\n}");

        return sb.toString();
    }
}
