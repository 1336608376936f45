/*
 * Holds the two tip content types and access to the "desktop_tips" preferences file, where other
 * classes keep per-type enabled flags and item indexes. sortByWeight orders types by weights
 * stored in a separate cached preferences file.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class DesktopTipsPrefs {
    private static volatile DesktopTipsPrefs instance;

    /**
     * Double-checked locking on a volatile field, so concurrent first calls create only one
     * instance.
     */
    public static DesktopTipsPrefs getInstance() {
        if (instance == null) {
            synchronized (DesktopTipsPrefs.class) {
                if (instance == null) {
                    instance = new DesktopTipsPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Reads each type's weight, 0 when unset, and sorts in descending order; Collections.sort is
     * stable, so equal weights keep the input order. For example, weights 1 for WOULD_YOU_RATHER
     * and 5 for TRIVIA_QUIZ give [TRIVIA_QUIZ, WOULD_YOU_RATHER].
     */
    public static TipContentType[] sortByWeight(TipContentType[] types) {
        List<TypeWeight> contentList = new ArrayList<>();
        for (TipContentType contentType : types) {
            int weight = CachedPreferences.getInstance("com.honeycomb.launcher_desktop").getInt("desktop_tips_content_weight_" + contentType.name(), 0);
            contentList.add(new TypeWeight(contentType, weight));
        }
        Collections.sort(contentList, (b1, b2) -> b2.weight - b1.weight);
        TipContentType[] temp = new TipContentType[contentList.size()];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = contentList.get(i).type;
        }
        return temp;
    }

    public enum TipContentType {
        WOULD_YOU_RATHER(1),
        TRIVIA_QUIZ(2);

        /**
         * valueOf throws for a null or unknown name, and that case, like any other exception,
         * returns a uniformly random constant.
         */
        public static TipContentType parseOrRandom(String content) {
            try {
                return TipContentType.valueOf(content);
            } catch (Exception e) {
                TipContentType[] values = TipContentType.values();
                int idx = new Random().nextInt(values.length);
                return values[idx];
            }
        }

        TipContentType(int code) {
            this.code = code;
        }

        private int code;
    }

    static final class TypeWeight {
        TipContentType type;
        int weight;

        TypeWeight(TipContentType type, int weight) {
            this.type = type;
            this.weight = weight;
        }
    }

    public static SharedPreferences getPreferences() {
        return AppContext.get().getSharedPreferences("desktop_tips", Context.MODE_PRIVATE);
    }

}
