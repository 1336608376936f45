package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the config-driven content in line with the loaded config: the app suggestion lists
 * (Application/AppSuggestion) are read again, so a config load after startup reaches them.
 */
public final class ContentConfigSync {
    private ContentConfigSync() {
    }

    @SuppressWarnings("unchecked")
    public static void sync() {
        AppSuggestionConfig appSuggestionConfig = AppSuggestionConfig.getInstance();
        appSuggestionConfig.loaded = false;
        try {
            appSuggestionConfig.exceptionApks = (List<String>) (List<?>) ConfigManager.getList("Application", "AppSuggestion", "ApkException");
        } catch (Exception e) {
            appSuggestionConfig.exceptionApks = new ArrayList<>();
        }
        try {
            appSuggestionConfig.defaultApks = (List<String>) (List<?>) ConfigManager.getList("Application", "AppSuggestion", "ApkDefault");
        } catch (Exception e) {
            appSuggestionConfig.defaultApks = new ArrayList<>();
        }
        appSuggestionConfig.refresh();
    }
}
