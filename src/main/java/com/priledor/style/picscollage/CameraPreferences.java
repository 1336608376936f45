/*
 * Static getters and setters over one SettingsStore named "camera_preferences", created once when
 * the class loads and shared by every method. Each guide and alert setter only writes true, so
 * those flags move one way through this class. Beauty-level getters prefer the stored value, then
 * a remote config entry, then a resource integer. The live sticker level falls back to the skin
 * smooth level, and the filter name falls back to "S1".
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;

public final class CameraPreferences {
    @SuppressLint("StaticFieldLeak")
    private static SettingsStore prefs = SettingsStore.createWithName(AppContext.getContext(), "camera_preferences");

    public static void setPreviewQuality(int i) {
        prefs.putInt("preference_camera_preview_quality_int", i);
    }

    public static int getPreviewQuality() {
        // Returns 0 while no quality has been stored.
        return prefs.getInt("preference_camera_preview_quality_int", 0);
    }

    public static void setPhotoSaved() {
        prefs.putBoolean("USER_HAS_SAVED_PHOTO", true);
    }

    public static void setTitleGuideShown() {
        prefs.putBoolean("KEY_PRIVATE_ALBUM_TITLE_GUIDE", true);
    }

    public static boolean isTitleGuideShown() {
        return prefs.getBoolean("KEY_PRIVATE_ALBUM_TITLE_GUIDE", false);
    }

    public static void setAddButtonGuideShown() {
        prefs.putBoolean("KEY_PRIVATE_ALBUM_ADD_BUTTON_GUIDE", true);
    }

    public static boolean isBigCameraGuideShown() {
        return prefs.getBoolean("ALBUM_BIG_CAMERA_GUIDE_SHOWED", false);
    }

    public static void setBigCameraGuideShown() {
        prefs.putBoolean("ALBUM_BIG_CAMERA_GUIDE_SHOWED", true);
    }

    public static boolean isNextStepGuideShown() {
        return prefs.getBoolean("FINGER_NEXT_STEP_GUIDE_SHOWED", false);
    }

    public static void setNextStepGuideShown() {
        prefs.putBoolean("FINGER_NEXT_STEP_GUIDE_SHOWED", true);
    }

    public static boolean isChooseGuideShown() {
        return prefs.getBoolean("FINGER_CHOOSE_GUIDE_SHOWED", false);
    }

    public static void setChooseGuideShown() {
        prefs.putBoolean("FINGER_CHOOSE_GUIDE_SHOWED", true);
    }

    public static boolean isGeneralGuideShown() {
        return prefs.getBoolean("FINGER_GENERAL_GUIDE_SHOWED", false);
    }

    public static void setGeneralGuideShown() {
        prefs.putBoolean("FINGER_GENERAL_GUIDE_SHOWED", true);
    }

    public static boolean isAddButtonGuideShown() {
        return prefs.getBoolean("KEY_PRIVATE_ALBUM_ADD_BUTTON_GUIDE", false);
    }

    public static void setLockButtonGuideShown() {
        prefs.putBoolean("PRIVATE_ALBUM_LOCK_BUTTON_GUIDE", true);
    }

    public static boolean isLockButtonGuideShown() {
        return prefs.getBoolean("PRIVATE_ALBUM_LOCK_BUTTON_GUIDE", false);
    }

    public static void setLiveStickerLevel(int i) {
        prefs.putInt("live_sticker_level_white", i);
    }

    public static int getLiveStickerLevel() {
        // Falls back through getSkinSmoothLevel: if the sticker level was never set and skin
        // smooth is stored as 40, this returns 40.
        return prefs.getInt("live_sticker_level_white", getSkinSmoothLevel());
    }

    public static void setEyeEnlargeLevel(int i) {
        prefs.putInt("eye_enlarge_level", i);
    }

    public static void setFaceLiftLevel(int i) {
        prefs.putInt("face_lift_level", i);
    }

    public static void setSkinSmoothLevel(int i) {
        prefs.putInt("skin_smooth_level", i);
    }

    public static void setWhiteLevel(int i) {
        prefs.putInt("white_level", i);
    }

    public static void setFilterName(String str) {
        prefs.putString("filter_name", str);
    }

    public static int getEyeEnlargeLevel() {
        // The resource integer is the fallback for the config lookup, and a stored level beats
        // both; with nothing stored and no config entry, the resource value is returned.
        int integer = AppContext.getContext().getResources().getInteger(R.integer.j);
        int defaultLevel = ConfigManager.getInt(integer, new String[]{"Application", "DefaultValue", "enlargeEye"});
        int level = prefs.getInt("eye_enlarge_level", defaultLevel);
        Logger.debug("camera_preferences", "getEyeEnlargeLevel: " + level + " defaultValue: " + defaultLevel);
        return level;
    }

    public static int getFaceLiftLevel() {
        // Same three-step fallback as getEyeEnlargeLevel, under the faceLift config key.
        int integer = AppContext.getContext().getResources().getInteger(R.integer.k);

        int defaultLevel = ConfigManager.getInt(integer, new String[]{"Application", "DefaultValue", "faceLift"});
        int level = prefs.getInt("face_lift_level", defaultLevel);
        Logger.debug("camera_preferences", "getFaceLiftLevel: " + level + " defaultValue: " + defaultLevel);
        return level;
    }

    public static int getSkinSmoothLevel() {
        // Same three-step fallback under the skinSmooth key; getLiveStickerLevel also relies on
        // this result.
        int integer = AppContext.getContext().getResources().getInteger(R.integer.l);

        int defaultLevel = ConfigManager.getInt(integer, new String[]{"Application", "DefaultValue", "skinSmooth"});
        int level = prefs.getInt("skin_smooth_level", defaultLevel);
        Logger.debug("camera_preferences", "getSkinSmoothLevel: " + level + " defaultValue: " + defaultLevel);
        return level;
    }

    public static int getWhiteLevel() {
        // Same three-step fallback under the skinWhite key.
        int integer = AppContext.getContext().getResources().getInteger(R.integer.m);
        
        int defaultLevel = ConfigManager.getInt(integer, new String[]{"Application", "DefaultValue", "skinWhite"});
        int level = prefs.getInt("white_level", defaultLevel);
        Logger.debug("camera_preferences", "getWhiteLevel: " + level + " defaultValue: " + defaultLevel);
        return level;
    }

    public static void setBeautyLevelAdjusted(boolean z) {
        prefs.putBoolean("user_has_adjust_beauty_level", z);
    }

    public static String getFilterName() {
        // Returns "S1" while no filter name has been stored.
        return prefs.getString("filter_name", "S1");
    }

    public static boolean isUninstallAlertShown() {
        return prefs.getBoolean("PRIVATE_ALBUM_UNINSTALL_ALERT", false);
    }

    public static void setUninstallAlertShown() {
        prefs.putBoolean("PRIVATE_ALBUM_UNINSTALL_ALERT", true);
    }

    public static boolean isFeatureEnabled() {
        // Returns false whatever is stored.
        return false;
    }
}
