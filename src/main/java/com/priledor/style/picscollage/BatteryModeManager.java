package com.priledor.style.picscollage;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The battery modes: reads the device settings a mode covers and writes a mode's settings, keeps
 * which mode is applied and the user's own settings from before the first mode was applied (to
 * restore them). Settings are kept as the battery mode screen shows them: BRIGHTNESS 0-255 or -1
 * for automatic, SCREEN_TIMEOUT in seconds, the switches 1 for on and 0 for off.
 * <p>
 * Modes are given 1-based (smart saver 1, max saver 2, current settings 3) and stored and read
 * back 0-based, as the screen compares them.
 */
public final class BatteryModeManager {
    private static final String PREFS_NAME = "battery_mode";
    private static final String KEY_CURRENT_MODE = "current_mode";
    private static final String KEY_SAVED_PREFIX = "saved_";
    /** 0-based mode of "current settings", the mode when none has been applied. */
    private static final int MODE_CURRENT = 2;

    private static final SystemSettings.SettingKey[] KEYS = {
            SystemSettings.SettingKey.BRIGHTNESS,
            SystemSettings.SettingKey.SCREEN_TIMEOUT,
            SystemSettings.SettingKey.VIBRATE,
            SystemSettings.SettingKey.WIFI,
            SystemSettings.SettingKey.BLUETOOTH,
            SystemSettings.SettingKey.AUTO_SYNC,
            SystemSettings.SettingKey.MOBILE_DATA,
            SystemSettings.SettingKey.HAPTIC_FEEDBACK,
    };

    /** Smart saver: half brightness, 30 s timeout, the radios the user rarely needs off. */
    public static final HashMap<SystemSettings.SettingKey, Integer> smartSaverSettings =
            preset(128, 30, 0, 1, 0, 0, 1, 0);
    /** Max saver: low brightness, 15 s timeout, every switch off. */
    public static final HashMap<SystemSettings.SettingKey, Integer> maxSaverSettings =
            preset(26, 15, 0, 0, 0, 0, 0, 0);

    /** True while a mode's settings are being written. */
    private static volatile boolean busy;

    private final Context context;
    /** Watches the device's settings from construction until released. */
    public final SystemSettings observer;

    public BatteryModeManager(Context context) {
        this.context = context.getApplicationContext();
        this.observer = new SystemSettings(this.context);
    }

    private static HashMap<SystemSettings.SettingKey, Integer> preset(int... values) {
        HashMap<SystemSettings.SettingKey, Integer> settings = new HashMap<>();
        for (int i = 0; i < KEYS.length; i++) {
            settings.put(KEYS[i], values[i]);
        }
        return settings;
    }

    private static SettingsStore prefs() {
        return SettingsStore.createWithName(AppContext.getContext(), PREFS_NAME);
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void resetPending() {
        busy = false;
    }

    /** The applied mode, 0-based; 2 (current settings) when none has been applied. */
    public static int getCurrentMode() {
        return prefs().getInt(KEY_CURRENT_MODE, MODE_CURRENT);
    }

    /** Stores the applied mode, given 1-based. */
    public static void setCurrentMode(int mode) {
        prefs().putInt(KEY_CURRENT_MODE, mode - 1);
    }

    /** The user's own settings saved before a mode was applied. */
    public static HashMap<SystemSettings.SettingKey, Integer> getCurrentSettings() {
        SettingsStore prefs = prefs();
        HashMap<SystemSettings.SettingKey, Integer> settings = new HashMap<>();
        for (SystemSettings.SettingKey key : KEYS) {
            if (prefs.contains(KEY_SAVED_PREFIX + key.name())) {
                settings.put(key, prefs.getInt(KEY_SAVED_PREFIX + key.name(), -1));
            }
        }
        return settings;
    }

    public static void saveCurrentSettings(Map<SystemSettings.SettingKey, Integer> settings) {
        SettingsStore prefs = prefs();
        for (SystemSettings.SettingKey key : KEYS) {
            Integer value = settings.get(key);
            if (value != null) {
                prefs.putInt(KEY_SAVED_PREFIX + key.name(), value);
            }
        }
    }

    /**
     * Whether the settings hold what expect asks for. Mobile data can't be switched by an app from
     * API 21 on, so there it is left out.
     */
    public static boolean settingsMatch(Map<SystemSettings.SettingKey, Integer> actual,
                                        Map<SystemSettings.SettingKey, Integer> expect) {
        for (SystemSettings.SettingKey key : KEYS) {
            if (key == SystemSettings.SettingKey.MOBILE_DATA && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                continue;
            }
            Integer expected = expect.get(key);
            if (expected != null && !expected.equals(actual.get(key))) {
                return false;
            }
        }
        return true;
    }

    /** The device's settings now. */
    public HashMap<SystemSettings.SettingKey, Integer> getSettings() {
        HashMap<SystemSettings.SettingKey, Integer> settings = new HashMap<>();
        for (SystemSettings.SettingKey key : KEYS) {
            int value = observer.getState(key);
            if (key == SystemSettings.SettingKey.SCREEN_TIMEOUT && value > 0) {
                value /= 1000;
            }
            settings.put(key, value);
        }
        return settings;
    }

    /**
     * Writes the settings. A setting the app may not change (no permission to write system
     * settings, mobile data from API 21 on) stays as it is.
     */
    public void setSettings(Map<SystemSettings.SettingKey, Integer> settings) {
        busy = true;
        ContentResolver resolver = context.getContentResolver();
        for (SystemSettings.SettingKey key : KEYS) {
            Integer value = settings.get(key);
            if (value == null) {
                continue;
            }
            try {
                switch (key) {
                    case BRIGHTNESS:
                        if (value == -1) {
                            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        } else {
                            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
                        }
                        break;
                    case SCREEN_TIMEOUT:
                        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, value * 1000);
                        break;
                    case VIBRATE:
                        Settings.System.putInt(resolver, Settings.System.VIBRATE_WHEN_RINGING, value);
                        break;
                    case HAPTIC_FEEDBACK:
                        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, value);
                        break;
                    case WIFI: {
                        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        if (wifi != null) {
                            wifi.setWifiEnabled(value == 1);
                        }
                        break;
                    }
                    case BLUETOOTH: {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter != null) {
                            if (value == 1) {
                                adapter.enable();
                            } else {
                                adapter.disable();
                            }
                        }
                        break;
                    }
                    case AUTO_SYNC:
                        ContentResolver.setMasterSyncAutomatically(value == 1);
                        break;
                    case MOBILE_DATA:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            Settings.Global.putInt(resolver, "mobile_data", value);
                        }
                        break;
                    default:
                        break;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.debug("BatteryModeManager", "can't set " + key + ": " + e);
            }
        }
        busy = false;
    }
}
