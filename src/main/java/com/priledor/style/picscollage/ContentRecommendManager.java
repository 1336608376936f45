/*
 * Recommends content per named "timing" from config, skipping names the user has already opened or
 * already been shown at that timing. getRecommendContent reads the config priority list and two
 * preference flags per name. markContentOpened and markContentRecommended set those flags, so each
 * call to them removes a name from later results. All state lives in one named SettingsStore
 * opened once per class load; the singleton instance holds no fields.
 */
package com.priledor.style.picscollage;

import java.util.List;

public class ContentRecommendManager {

    private static volatile ContentRecommendManager instance;

    private static final String CONTENT_RECOMMEND_PREF_NAME = "contentRecommend";

    private static SettingsStore preferences;

    static {
        // Runs when the class first loads and reads AppContext, so a context must be available
        // before any member here is touched.
        preferences = SettingsStore.createWithName(AppContext.getContext(), CONTENT_RECOMMEND_PREF_NAME);
    }

    /**
     * Double-checked locking: the volatile field makes the second null check inside the lock see a
     * fully built instance.
     */
    public static ContentRecommendManager getInstance() {
        if (instance == null) {
            synchronized (ContentRecommendManager.class) {
                if (instance == null) {
                    instance = new ContentRecommendManager();
                }
            }
        }
        return instance;
    }

    private ContentRecommendManager() {
    }

    /**
     * Returns null when the list is missing or empty, or when no name passes all three checks.
     */
    public static String getRecommendContent(String timingNameString) {
        String r = null;
        Logger.debug("ContentRecommendRuleManager", "getRecommendContent timingName:" + timingNameString);
        // The list may hold non-String entries; the loop skips them rather than failing.
        List<?> priorityContents = ConfigManager.getList("Application", "ContentRecommendRule", "Timing", timingNameString, "Priority");
        if (priorityContents != null && priorityContents.size() > 0) {
            for (Object content : priorityContents) {
                if (!(content instanceof String)) {
                    continue;
                }
                String contentName = (String) content;
                // Keys are "Content_<name>_hasOpened" and "<timing>HasRecommendedContent<name>",
                // written by the two mark methods. Example: priority [A, B], A enabled but opened,
                // B enabled and fresh, so the result is B.
                if (ConfigManager.getBoolean(false, "Application", "ContentRecommendRule", "Content", contentName, "Enabled")
                    && !preferences.getBoolean("Content_" + contentName + "_hasOpened", false)
                    && !preferences.getBoolean(timingNameString + "HasRecommendedContent" + contentName, false)) {
                    r = contentName;
                    Logger.debug("ContentRecommendRuleManager", "getRecommendContent timingName:" + timingNameString + " , current contentName :" + contentName);
                    break;
                }
            }
        }
        if (r == null) {
            Logger.debug("ContentRecommendRuleManager", "getRecommendContent timingName:" + timingNameString + " has no content now");
        }
        return r;
    }

    public static void markContentOpened(String name) {
        String key = "Content_" + name + "_hasOpened";
        // Writes only when the flag is still unset, so repeat calls do no store writes.
        if (!preferences.getBoolean(key, false)) {
            preferences.putBoolean(key, true);
        }
    }

    /**
     * Only the pair of timing and name is flagged, so the same name can still be recommended at
     * another timing.
     */
    public static void markContentRecommended(String timingNameString, String name) {
        preferences.putBoolean(timingNameString + "HasRecommendedContent" + name, true);
    }
}
