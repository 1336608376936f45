/*
 * Removes case_id from every topic whose topic_type is "one_day" in the manager's config. It edits
 * a copy, then assigns the copy back and saves it under configFileName. While topic cleanup is
 * enabled, updateConfigFromRemote skips one_day topics that still hold a case_id, so clearing it
 * here lets the next remote merge update them again. Any exception ends the pass silently without
 * assigning the copy, for example a topic that is not an object or has no topic_type.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class OneDayCaseCleanupTask implements java.lang.Runnable {
    final RemoteConfigManager manager;

    OneDayCaseCleanupTask(RemoteConfigManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        try {
            if(this.manager.config == null) {
                return;
            }

            // The edits go into the copy so the volatile config is swapped in one assignment
            // rather than changed piece by piece.
            JsonObject config = AutopilotConfigLoader.copy(this.manager.config);
            JsonObject topics = config.getAsJsonObject("topics");
            if(topics == null) {
                return;
            }

            Set<Map.Entry<String, JsonElement>> entrySet = topics.entrySet();
            Iterator<Map.Entry<String, JsonElement>> entryIterator = entrySet.iterator();
            while(entryIterator.hasNext()) {
                Map.Entry<String, JsonElement> topicEntry = entryIterator.next();
                JsonObject topicObject = topicEntry.getValue().getAsJsonObject();
                JsonElement topicTypeValue = topicObject.get("topic_type");
                // When topic_type is missing, get returns null and this line throws, so the whole
                // task ends with config unchanged.
                String topicType = topicTypeValue.getAsString();
                if(topicType.equals("one_day") && topicObject.has("case_id")) {
                    topicObject.remove("case_id");
                }
            }

            this.manager.config = config;
            AutopilotConfigLoader.save(this.manager.config, this.manager.configFileName);
        }
        catch(Exception ignored) {
        }
    }
}
