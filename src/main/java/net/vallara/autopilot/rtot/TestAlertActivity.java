package net.vallara.autopilot.rtot;

import android.support.v7.app.AlertDialog;

import com.priledor.style.picscollage.AutopilotFacade;
import com.priledor.style.picscollage.BaseAlertActivity;

/**
 * The autopilot topic's alert, started by AlertManager with the "topic_id" extra: the topic's
 * "title" and "body" variations in one dialog.
 */
public class TestAlertActivity extends BaseAlertActivity {

    @Override
    public final AlertDialog createDialog() {
        String topicId = getIntent().getStringExtra("topic_id");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(AutopilotFacade.getStringVariation(topicId, "title", ""))
                .setMessage(AutopilotFacade.getStringVariation(topicId, "body", ""))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
