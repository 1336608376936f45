/*
 * Decides whether a battery clean from the previous session still counts. A session end that
 * follows a real clean stamps the end time and clears the flag. The next session start treats the
 * clean as valid only within two minutes of that stamp.
 */
package com.bridazo.test.module.batterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class BatterySaverBroadcastReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), "hs.app.session.SESSION_START")) {
            // less than two minutes since the last session ended
            if (System.currentTimeMillis() - BatterySaverContentProvider.getRealCleanSessionEndTime() < 120000) {
                // For example, a start 90 s after the stamp gives 90000 < 120000, so the clean is
                // valid, while a start after 150 s is not.
                BatterySaverContentProvider.setCleanValidInCurrentSession(true);
            } else {
                BatterySaverContentProvider.setCleanValidInCurrentSession(false);
            }
        } else if (TextUtils.equals(intent.getAction(), "hs.app.session.SESSION_END") && BatterySaverContentProvider.getRealCleanInCurrentSession()) {
            BatterySaverContentProvider.setRealCleanSessionEndTime(System.currentTimeMillis());
            BatterySaverContentProvider.setRealCleanInCurrentSession(false);
        }
    }
}
