package com.priledor.style.picscollage;

import android.app.Activity;
import android.view.View;

/**
 * Asks for a rating. "Rate now" opens the store page. While more showings are left (delayRate) the
 * user may put it off with "Later"; on the last showing "No, thanks" takes its place. A close
 * button dismisses it as well.
 */
public final class RateDialog extends BaseAlertDialog {
    public View.OnClickListener rateNowClickListener;
    public View.OnClickListener nopeClickListener;
    public View.OnClickListener laterClickListener;
    public View.OnClickListener closeClickListener;

    public RateDialog(Activity activity, boolean delayRate) {
        super(activity, R.string.rate_alert_title, R.string.rate_alert_message);
        addButton(R.string.rate_alert_rate_now, this::openStorePage, v -> notify(rateNowClickListener, v));
        if (delayRate) {
            addButton(R.string.rate_alert_later, null, v -> notify(laterClickListener, v));
        } else {
            addButton(R.string.rate_alert_nope, null, v -> notify(nopeClickListener, v));
        }
        addButton(R.string.rate_alert_close, null, v -> notify(closeClickListener, v));
    }

    private static void notify(View.OnClickListener listener, View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
