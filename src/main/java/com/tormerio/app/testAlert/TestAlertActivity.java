package com.tormerio.app.testAlert;

import android.support.v7.app.AlertDialog;

import com.priledor.style.picscollage.BaseAlertActivity;
import com.priledor.style.picscollage.Button1ClickListener;
import com.priledor.style.picscollage.Button2ClickListener;
import com.priledor.style.picscollage.TaskDialogHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rtot test alert that TestAlertManager starts: the task content from the "JSONObject" extra
 * gives the title, body and two buttons, each button reporting its click for the "TaskName" task
 * and opening its "url" if it has one.
 */
public class TestAlertActivity extends BaseAlertActivity {

    @Override
    public final AlertDialog createDialog() {
        JSONObject data;
        try {
            data = new JSONObject(getIntent().getStringExtra("JSONObject"));
        } catch (JSONException | NullPointerException e) {
            data = new JSONObject();
        }
        TaskDialogHandler handler = new TaskDialogHandler(this, data, getIntent().getStringExtra("TaskName"));
        JSONObject button1 = data.optJSONObject("button1");
        JSONObject button2 = data.optJSONObject("button2");
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(textOf(data.optJSONObject("title")))
                .setMessage(textOf(data.optJSONObject("body")));
        if (button1 != null) {
            builder.setPositiveButton(button1.optString("text"), new Button1ClickListener(handler, button1));
        }
        if (button2 != null) {
            builder.setNegativeButton(button2.optString("text"), new Button2ClickListener(handler, button2));
        }
        return builder.create();
    }

    private static String textOf(JSONObject item) {
        return item == null ? "" : item.optString("text");
    }
}
