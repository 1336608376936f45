/*
 * Maps a fixed set of case-sensitive config keys to topic identifier strings and returns null for
 * any other key.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

public final class TopicIdProvider extends ConfigProvider {
    @Override
    public final String lookup(String key) {
        // TextUtils.equals accepts null, so a null key falls through every branch and yields null.
        if (TextUtils.equals(key, "Toggle")) {
            return "topic-6wu5r101j";
        } else if (TextUtils.equals(key, "ChargeReport")) {
            return "topic-6xbb76h99";
        } else if (TextUtils.equals(key, "liveSticker")) {
            return "topic-6xvkhm1l8";
        } else if (TextUtils.equals(key, "RecommendAppLocker")) {
            return "topic-6xmecl5et";
        } else if (TextUtils.equals(key, "RecommendOrganizer")) {
            return "topic-6xmflhlav";
        } else if (TextUtils.equals(key, "dailyRecommend")) {
            return "topic-6xxuzk1ff";
        } else if (TextUtils.equals(key, "NotificationPush")) {
            return "topic-6yht7xfui";
        }
        return null;
    }
}
