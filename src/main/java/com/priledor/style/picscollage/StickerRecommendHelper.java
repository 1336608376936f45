/*
 * Reads LiveStickerManager's similarity maps to choose related stickers and a sticker's analytics
 * class, and turns off the saved recommendation guide flag. getRecommendStickers takes the first
 * similar group listed for a sticker that has more than one member. It returns up to four stickers
 * from that group in circular order, starting at the sticker itself.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import com.lantavel.colorcam.livesticker.LiveSticker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class StickerRecommendHelper {

    public static void hideRecommendGuide() {
        // Only clears the flag; nothing in these files sets it back to true.
        SettingsStore.getInstance().putBoolean("PREF_KEY_SHOULD_SHOW_RECOMMEND_GUIDE", false);
    }

    /**
     * Returns up to four stickers of the first similar group with more than one sticker,
     * starting at the given sticker and wrapping around
     */
    public static List<LiveSticker> getRecommendStickers(String stickerID) {
        HashMap<String, List<LiveSticker>> similarGroups = LiveStickerManager.getInstance().stickersBySimilar;
        HashMap<String, List<String>> similarRecommends = LiveStickerManager.getInstance().similarNamesBySticker;

        List<LiveSticker> targetRecommends = new ArrayList<>();
        List<LiveSticker> recommends = new ArrayList<>();
        // A sticker with no entry in the similarity map gets an empty list.
        if (!similarRecommends.containsKey(stickerID)) {
            return recommends;
        }

        // Groups are tried in listed order, and singletons or unknown keys are skipped. If none
        // qualifies, targetRecommends stays empty and so does the result.
        for (String recommendKey : similarRecommends.get(stickerID)) {
            if (similarGroups.containsKey(recommendKey) && similarGroups.get(recommendKey).size() > 1) {
                targetRecommends = similarGroups.get(recommendKey);
                break;
            }
        }

        // If the sticker is not in the chosen group, index stays 0 and the result simply starts at
        // the head of the group.
        int index = 0;
        for (int i = 0; i < targetRecommends.size(); i++) {
            if (TextUtils.equals(stickerID, targetRecommends.get(i).name)) {
                index = i;
                break;
            }
        }

        // With group [a,b,c,d,e,f] and sticker e at index 4, this loop adds e and f, and the wrap
        // loop below adds a and b, giving [e,f,a,b].
        for (int i = index; i < targetRecommends.size(); i++) {
            recommends.add(targetRecommends.get(i));
            if (recommends.size() == 4) {
                break;
            }
        }

        if (recommends.size() < 4) {
            for (int i = 0; i < index; i++) {
                recommends.add(targetRecommends.get(i));
                if (recommends.size() == 4) {
                    break;
                }
            }
        }
        return recommends;
    }

    /**
     * Get the primary recommendation class
     */
    public static String getPrimaryRecommendKey(String stickerID) {
        HashMap<String, List<String>> similarRecommends = LiveStickerManager.getInstance().similarNamesBySticker;
        // The first similar key listed for the sticker serves as its class; the result is null
        // when the sticker is unknown or its list is empty.
        if (similarRecommends.containsKey(stickerID) && similarRecommends.get(stickerID).size() > 0) {
            return similarRecommends.get(stickerID).get(0);
        }
        return null;
    }
}
