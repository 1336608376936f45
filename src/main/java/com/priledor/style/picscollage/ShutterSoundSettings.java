/*
 * Reports whether the shutter sound is disabled, using a shared setting that defaults to false.
 */
package com.priledor.style.picscollage;

public final class ShutterSoundSettings {
    public static boolean isShutterSoundDisabled() {
        return SettingsStore.getInstance().getBoolean("com.lantavel.colorcam.settings.SettingUtils.SHUTTER_SOUND_DISABLED", false);
    }
}
