/*
 * Shows a test alert screen from the remote "RtotTestAlert" task. The sessionStartListener
 * receiver reads that task's content from RtotManager and checks its format. When the title, body,
 * button1 and button2 all have non-empty text, it starts TestAlertActivity with the JSON as a
 * string extra together with the task name.
 */
package com.priledor.style.picscollage;

import android.content.Intent;

import com.tormerio.app.testAlert.TestAlertActivity;

import org.json.JSONObject;

public final class TestAlertManager {
    private static final TestAlertManager instance = new TestAlertManager();

    public static TestAlertManager getInstance() {
        return instance;
    }

    private TestAlertManager() {
    }

    public final Receiver sessionStartListener = new Receiver() {
        @Override
        public final void onReceive(String s, Broadcast broadcast) {

            JSONObject alert = RtotManager.getInstance().getTaskContent("RtotTestAlert");
            if (TestAlertManager.getInstance().checkAlertFormat(alert)) {
                Intent intent = new Intent(AppContext.getContext(), TestAlertActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("JSONObject", alert.toString());
                intent.putExtra("TaskName", "RtotTestAlert");
                AppContext.getContext().startActivity(intent);
            }

        }
    };

    /**
     * Each of the four sections must be a JSON object with a non-empty "text". optString yields an
     * empty string for a missing key, so an absent text fails the same way an empty one does. The
     * empty object that getTaskContent returns for a missing task fails at the title check.
     */
    private boolean checkAlertFormat(JSONObject data) {
        if (data == null)
            return false;

        JSONObject title = data.optJSONObject("title");
        if (title == null)
            return false;
        if (title.optString("text").isEmpty())
            return false;

        JSONObject body = data.optJSONObject("body");
        if (body == null)
            return false;
        if (body.optString("text").isEmpty())
            return false;

        JSONObject button1 = data.optJSONObject("button1");
        if (button1 == null)
            return false;
        if (button1.optString("text").isEmpty())
            return false;

        JSONObject button2 = data.optJSONObject("button2");
        if (button2 == null)
            return false;
        if (button2.optString("text").isEmpty())
            return false;

        return true;
    }
}
