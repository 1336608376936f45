/*
 * Handles the second button of a task dialog. It reports a "button2_click" event for the handler's
 * task and closes the dialog. When the task data carries a non-empty "url", it opens that URL with
 * an ACTION_VIEW intent from the handler's activity, and logs any failure to launch it.
 */
package com.priledor.style.picscollage;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

public final class Button2ClickListener implements DialogInterface.OnClickListener {
    final TaskDialogHandler handler;
    final JSONObject data;
    public Button2ClickListener(TaskDialogHandler handler, JSONObject data) {
        this.handler = handler;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RtotManager.sendEvent(handler.taskName, "button2_click");
        dialog.dismiss();
        // optString returns an empty string for a missing "url" key, so an absent URL skips the
        // launch just as an empty one does.
        if (!data.optString("url").isEmpty()) {
            try {
                handler.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(data.optString("url"))));
            } catch(Exception e) {
                Logger.error(e.getLocalizedMessage());
            }
        }
    }
}
