package com.priledor.style.picscollage;

import android.app.Activity;
import android.view.View;

/**
 * Sends the user to the app's store page. While more showings are left (delayRate) it can be put
 * off with "Later"; on the last showing "No, thanks" takes its place.
 */
public final class DownloadAlertDialog extends BaseAlertDialog {
    public View.OnClickListener laterClickListener;
    public View.OnClickListener nopeClickListener;

    public DownloadAlertDialog(Activity activity, boolean delayRate) {
        super(activity, R.string.rate_alert_title, R.string.rate_alert_download_message);
        addButton(R.string.rate_alert_go, this::openStorePage, null);
        if (delayRate) {
            addButton(R.string.rate_alert_later, null, v -> {
                if (laterClickListener != null) {
                    laterClickListener.onClick(v);
                }
            });
        } else {
            addButton(R.string.rate_alert_nope, null, v -> {
                if (nopeClickListener != null) {
                    nopeClickListener.onClick(v);
                }
            });
        }
    }
}
