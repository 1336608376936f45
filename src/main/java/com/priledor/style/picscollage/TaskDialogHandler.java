/*
 * Holds what a task dialog's button listeners need: the activity that launches URL intents, the
 * task data, and the task name used to tag reported events.
 */
package com.priledor.style.picscollage;

import android.app.Activity;

import org.json.JSONObject;

public final class TaskDialogHandler {
    public Activity activity;
    public JSONObject data;
    String taskName;
    public TaskDialogHandler(Activity activity, JSONObject data, String taskName) {
        this.activity = activity;
        this.data = data;
        this.taskName = taskName;
    }
}
