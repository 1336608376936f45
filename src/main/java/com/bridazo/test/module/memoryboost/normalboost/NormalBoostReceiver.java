/*
 * On an app session start broadcast it clears the real-clean flag, refreshes CleanExpireChecker,
 * then stores whether a clean is still valid. On session end it stamps the session end time only
 * if a real clean happened, then clears the flag.
 */
package com.bridazo.test.module.memoryboost.normalboost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priledor.style.picscollage.CleanExpireChecker;
import com.priledor.style.picscollage.Logger;

public class NormalBoostReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("hs.app.session.SESSION_START".equals(intent.getAction())) {
            NormalBoostProvider.setRealCleanInCurrentSession(false);
            // Refresh must come first so isWithinCleanInterval reflects current state.
            CleanExpireChecker.refresh();
            NormalBoostProvider.setCleanValidInCurrentSession(CleanExpireChecker.isWithinCleanInterval());
        } else if ("hs.app.session.SESSION_END".equals(intent.getAction())) {
            if (NormalBoostProvider.isRealCleanInCurrentSession()) {
                Logger.debug("NormalBoostReceiver >>>>>   setRealCleanSessionEndTime ");
                NormalBoostProvider.setRealCleanSessionEndTime();
            }
            // Cleared in both cases so the next session starts without a stale real-clean mark.
            NormalBoostProvider.setRealCleanInCurrentSession(false);
        }
    }
}
