package com.priledor.style.picscollage;

import java.util.HashMap;
import java.util.Map;

/**
 * The on/off state of optional features (such as "BoostNotification") and whether their switch
 * shows in the settings. A feature's state is a pair of flags, "DefaultShowSetting" and
 * "DefaultEnable". Until its state is recorded, the flags come from the defaults registered under
 * its name (false with none); setState writes one flag, and recordState fixes the current pair so
 * later launches no longer take the defaults.
 */
public final class FeatureStateManager {
    private static final String PREFS_NAME = "feature_state";
    private static final String KEY_SHOW_SETTING = "DefaultShowSetting";
    private static final String KEY_ENABLE = "DefaultEnable";
    private static final String KEY_RECORDED = "Recorded";

    private static FeatureStateManager instance;

    public final Map<String, FeatureDefaults> settings = new HashMap<>();
    private final SettingsStore store;

    public interface FeatureDefaults {
        boolean isDefaultShowSetting();

        boolean isDefaultEnabled();
    }

    private FeatureStateManager() {
        store = SettingsStore.createWithName(AppContext.getContext(), PREFS_NAME);
    }

    public static synchronized FeatureStateManager getInstance() {
        if (instance == null) {
            instance = new FeatureStateManager();
        }
        return instance;
    }

    private static String key(String feature, String flag) {
        return feature + "_" + flag;
    }

    public boolean isStateRecorded(String feature) {
        return store.getBoolean(key(feature, KEY_RECORDED), false);
    }

    public void setState(String feature, String flag, boolean value) {
        store.putBoolean(key(feature, flag), value);
    }

    /** Stores both flags as they now read, and marks the feature recorded. */
    public void recordState(String feature) {
        setState(feature, KEY_SHOW_SETTING, getFlag(feature, KEY_SHOW_SETTING));
        setState(feature, KEY_ENABLE, getFlag(feature, KEY_ENABLE));
        store.putBoolean(key(feature, KEY_RECORDED), true);
    }

    public boolean isEnabled(String feature) {
        return getFlag(feature, KEY_ENABLE);
    }

    public boolean shouldShowSetting(String feature) {
        return getFlag(feature, KEY_SHOW_SETTING);
    }

    // A flag that was written wins; otherwise the registered default decides.
    private boolean getFlag(String feature, String flag) {
        if (store.contains(key(feature, flag))) {
            return store.getBoolean(key(feature, flag), false);
        }
        FeatureDefaults defaults = settings.get(feature);
        if (defaults == null) {
            return false;
        }
        return KEY_ENABLE.equals(flag) ? defaults.isDefaultEnabled() : defaults.isDefaultShowSetting();
    }
}
