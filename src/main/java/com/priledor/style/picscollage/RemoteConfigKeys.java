package com.priledor.style.picscollage;

import java.util.Map;

public class RemoteConfigKeys {

    private static volatile Map<String, ?> cache;

    /**
     * Double-checked lazy load: the asset map is parsed once under the class lock, and the parse
     * time is logged in milliseconds.
     */
    private static Map<String, ?> loadConfig() {
        if (cache == null) {
            synchronized(RemoteConfigKeys.class) {
                if (cache == null) {
                    long start = System.currentTimeMillis();
                    cache = LaAssetParser.load(AppContext.getContext().getAssets(), "9d4b749d32898add");
                    Logger.debug("LibStorageUtils", "" + (System.currentTimeMillis() - start));
                }
            }
        }
        return cache;
    }

    public static String getRemoteConfigPrefix() {
        // Each getter looks up libCommons, then a section, then a key. This one prefixes the
        // result with "remoteconfig_".
        return "remoteconfig_" + MapReader.getString(loadConfig(), "libCommons", "RemoteConfig", "PlistServerSigKey");
    }

    public static String getPlistServerHashKey() {
        return MapReader.getString(loadConfig(), "libCommons", "RemoteConfig", "PlistServerHashKey");
    }

    public static String getPlistServerEncryptionKey() {
        return MapReader.getString(loadConfig(), "libCommons", "RemoteConfig", "PlistServerEncryptionKey");
    }

    public static String getPlistServerEncryptionKeyVersion() {
        return MapReader.getString(loadConfig(), "libCommons", "RemoteConfig", "PlistServerEncryptionKeyVersion");
    }

    public static String getIpLocationServerUrl() {
        return MapReader.getString(loadConfig(), "libCommons", "LocationManager", "IPLocationServerURL");
    }

    public static String getIpLocationKey() {
        return MapReader.getString(loadConfig(), "libCommons", "LocationManager", "IPLocationKey");
    }

    public static String getIpLocaleServerUrl() {
        return MapReader.getString(loadConfig(), "libCommons", "IPLocaleManager", "IPLocaleServerURL");
    }

    public static String getIpLocaleKey() {
        return MapReader.getString(loadConfig(), "libCommons", "IPLocaleManager", "IPLocaleKey");
    }
}
