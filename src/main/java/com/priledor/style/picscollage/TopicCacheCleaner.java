package com.priledor.style.picscollage;

import java.util.Map;

/**
 * Removes case_id from cached "one_day" topics and then saves. Any exception ends the run silently
 * before the save.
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

            for (Map.Entry<String, byv> entry : topicCache.topics.entrySet()) {
                byv topic = entry.getValue();

                // clean onedaycaseids
                if (topic.c("topic_type").c().equals("one_day")) {
                    if (topic.b("case_id")) {
                        topic.a("case_id");
                    }
                }
            }

            // A single save covers the whole pass.
            topicCache.saveTopicsToFile();

        } catch (Exception e) {
        }
    }
}
