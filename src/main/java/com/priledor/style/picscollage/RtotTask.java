package com.priledor.style.picscollage;

import org.json.JSONObject;

/**
 * One task's content from the rtot get response, with the ids its events report back.
 */
final class RtotTask {
    final String taskName;
    final String testId;
    final String contentId;
    final JSONObject content;

    RtotTask(String taskName, String testId, String contentId, JSONObject content) {
        this.taskName = taskName;
        this.testId = testId;
        this.contentId = contentId;
        this.content = content;
    }
}
