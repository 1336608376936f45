/*
 * Static helper that writes a string value through the shared SettingsStore instance.
 */
package com.priledor.style.picscollage;

/**
 * 偏好设置包装类
 */
public final class PrefUtils {

    static void saveString(String stringKey, String stringValue) {
        SettingsStore.getInstance().putString(stringKey, stringValue);
    }
}
