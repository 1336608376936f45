package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps the app may suggest, from the remote config: the default list less the exceptions.
 * The application sets both lists and calls refresh(); loaded is true once the suggestions stand.
 */
public final class AppSuggestionConfig {
    private static final AppSuggestionConfig INSTANCE = new AppSuggestionConfig();

    public volatile boolean loaded;
    public List<String> exceptionApks = new ArrayList<>();
    public List<String> defaultApks = new ArrayList<>();
    public final List<String> suggestedApks = new ArrayList<>();

    private AppSuggestionConfig() {
    }

    public static AppSuggestionConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void refresh() {
        suggestedApks.clear();
        if (defaultApks != null) {
            for (String apk : defaultApks) {
                if (apk != null && (exceptionApks == null || !exceptionApks.contains(apk))) {
                    suggestedApks.add(apk);
                }
            }
        }
        loaded = true;
    }
}
