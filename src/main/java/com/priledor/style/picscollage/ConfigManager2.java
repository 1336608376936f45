package com.priledor.style.picscollage;

/**
 * Ad placements a page wants ready before it needs them, asked for when the page opens: the
 * placement's name and the kind of ad it shows (1 express, 2 interstitial, 3 reward video). The
 * request goes to AdAlertManager, which fetches a placement's ads ahead of its break.
 */
public final class ConfigManager2 {
    private static ConfigManager2 instance;

    private ConfigManager2() {
    }

    public static synchronized ConfigManager2 getInstance() {
        if (instance == null) {
            instance = new ConfigManager2();
        }
        return instance;
    }

    public void preload(String placement, int adType) {
        AdAlertManager.preload(placement);
    }
}
