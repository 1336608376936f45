package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks for feedback: "Send feedback" opens a new e-mail about the app in the user's mail app.
 */
public final class FeedbackDialog extends BaseAlertDialog {

    public FeedbackDialog(Activity activity) {
        super(activity, R.string.rate_alert_title, R.string.rate_alert_feedback_message);
        addButton(R.string.rate_alert_feedback, this::openMail, null);
        addButton(R.string.rate_alert_close, null, null);
    }

    private void openMail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
