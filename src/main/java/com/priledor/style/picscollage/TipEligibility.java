/*
 * Loads tip items for both content types from the bundled "desktop-tips-content.la" asset and
 * hands them out one at a time in a repeating order. Each type's position is kept in the
 * "desktop_tips" preferences under its own index key, so the order survives restarts. hasMoreItems
 * reports whether the stored index is before the last item, and the next methods advance it.
 * loadContent is scheduled through MainThreadUtils when the singleton is first created, and loaded
 * becomes true only when at least one item was parsed.
 */
package com.priledor.style.picscollage;

import android.content.SharedPreferences;
import android.support.v4.os.TraceCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TipEligibility {

    public static final String TAG = "cqj";

    private static TipEligibility instance;
    private final List<WouldYouRatherItem> weRatherItems = new ArrayList<>();
    private final List<TriviaQuiz> triviaItems = new ArrayList<>();
    volatile boolean loaded = false;

    private TipEligibility() {
        MainThreadUtils.runOnMainThread(this::loadContent);
    }

    public static TipEligibility getInstance() {
        if (instance == null) {
            synchronized (TipEligibility.class) {
                if (instance == null) {
                    instance = new TipEligibility();
                }
            }
        }
        return instance;
    }

    private void loadContent() {
        Map<String, Object> dataMap;
        // The finally block ends the trace section even when parsing throws.
        TraceCompat.beginSection(TAG + ".ParseLocal");
        try {
            dataMap = LaAssetParser.parse(AppContext.get().getAssets(), "desktop-tips-content.la");
        } finally {
            TraceCompat.endSection();
        }
        Map<String, ?> data = MapReader.getMap(dataMap, "Data");

        List<WouldYouRatherItem> weList = WouldYouRatherItem.parseList(data);
        List<TriviaQuiz> triviaList = TriviaQuiz.parseTriviaQuizzes(data);

        // Both lists are replaced under the lock that the synchronized next methods hold, so those
        // methods never see one list refilled and the other not.
        synchronized (this) {
            weRatherItems.clear();
            triviaItems.clear();
            weRatherItems.addAll(weList);
            triviaItems.addAll(triviaList);
            if (!(weRatherItems.isEmpty() && triviaItems.isEmpty())) {
                loaded = true;
            }
        }
    }

    public final boolean hasMoreItems(DesktopTipsPrefs.TipContentType type) {
        switch (type) {
            case WOULD_YOU_RATHER:
                return hasRemaining("desktop_tips_content_would_you_rather_index", weRatherItems.size());
            case TRIVIA_QUIZ:
                return hasRemaining("desktop_tips_content_trivia_quiz_index", triviaItems.size());
            default:
                throw new IllegalArgumentException("Illegal type: " + type);
        }
    }

    public synchronized final WouldYouRatherItem nextWouldYouRather() {
        int idx = advanceIndex("desktop_tips_content_would_you_rather_index", weRatherItems.size());
        if (idx == -1 || weRatherItems.size() == 0) {
            return null;
        }
        return weRatherItems.get(idx);
    }

    public synchronized final TriviaQuiz nextTriviaQuiz() {
        int idx = advanceIndex("desktop_tips_content_trivia_quiz_index", triviaItems.size());
        if (idx == -1 || triviaItems.size() == 0) {
            return null;
        }
        return triviaItems.get(idx);
    }


    /**
     * The stored index is -1 before the first item. For 3 items, stored 1 gives true and stored 2
     * gives false; an empty list gives false for the default -1.
     */
    private static boolean hasRemaining(String key, int size) {
        DesktopTipsPrefs.getInstance();
        int lastIdx = DesktopTipsPrefs.getPreferences().getInt(key, -1);
        return lastIdx < size - 1;
    }

    // Moves the stored index forward, starting over at 0 once the last item was reached.
    private static int advanceIndex(String key, int size) {
        DesktopTipsPrefs.getInstance();
        SharedPreferences preferences = DesktopTipsPrefs.getPreferences();
        int idx = preferences.getInt(key, -1);
        // For 3 items, stored -1 gives 0, 1 gives 2, and 2 wraps to 0; with no items the stored
        // index becomes 0.
        if (idx < size - 1) {
            idx += 1;
        } else {
            idx = 0;
        }
        preferences.edit().putInt(key, idx).apply();
        // The event fires each time the last item is handed out, and it reports the index key as
        // the type.
        if (idx == size - 1) {
            Analytics.logEvent("DesktopTips_Content_CompletelyShow", "Type", key);
        }
        return idx;
    }

}
