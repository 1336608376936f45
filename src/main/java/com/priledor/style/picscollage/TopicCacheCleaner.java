/*
 * Edits the shared cached topic objects in place. Once a one_day topic loses its case_id,
 * getOneDayCaseIds skips it. The next variation read of that topic reports again whenever the
 * latest topic carries a non-empty case_id.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Removes case_id from cached "one_day" topics and then saves. Topics without a topic_type are
 * skipped; any exception is logged.
 */
final class TopicCacheCleaner implements Runnable {
    final TopicCache topicCache;

    TopicCacheCleaner(TopicCache topicCache) {
        this.topicCache = topicCache;
    }

    @Override
    public final void run() {
        try {
            if (topicCache.topics.isEmpty()) {
                return;
            }

            for (Map.Entry<String, JsonObject> entry : topicCache.topics.entrySet()) {
                JsonObject topic = entry.getValue();

                // clean onedaycaseids
                if (topic.has("topic_type") && topic.get("topic_type").getAsString().equals("one_day")) {
                    if (topic.has("case_id")) {
                        topic.remove("case_id");
                    }
                }
            }

            topicCache.saveTopicsToFile();

        } catch (Exception e) {
            AutopilotLog.error(topicCache.context, "clean one_day case_ids err occur, msg:" + e.toString());
        }
    }
}
