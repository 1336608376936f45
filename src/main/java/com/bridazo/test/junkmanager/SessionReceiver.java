/*
 * Listens for app session broadcasts and keeps the junk-clean preferences in step with them. On a
 * session start it records the new session id, flushes any pending write, and marks cached junk
 * data valid only if it was updated within the remotely configured expiry. On a session end it
 * only flushes pending writes. A repeated start broadcast that carries the same session id is
 * ignored.
 */
package com.bridazo.test.junkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priledor.style.picscollage.JunkCleanPrefs;
import com.priledor.style.picscollage.RemoteConfig;

public class SessionReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        char c;
        String action = intent.getAction();
        // The hash code only picks a branch, and equals confirms the action. Any other action gets
        // c = 65535 and falls through to the default case.
        int hashCode = action.hashCode();
        if (hashCode != -1323940687) {
            if (hashCode == 753915114 && action.equals("hs.app.session.SESSION_END")) {
                c = 1;
            } else {
                c = 65535;
            }
        } else {
            if (action.equals("hs.app.session.SESSION_START")) {
                c = 0;
            } else {
                c = 65535;
            }
        }
        switch (c) {
            case 0:
            boolean z = false;
                // If the id extra is missing it reads as -2. When the id matches the stored one,
                // the start was already handled, so the flush and the validity update are skipped.
                if (JunkCleanPrefs.getSessionId() == intent.getIntExtra("hs.app.session.SESSION_ID", -2)) {
                    return;
                }
                JunkCleanPrefs.setSessionId(intent.getIntExtra("hs.app.session.SESSION_ID", -2));
                if (JunkCleanPrefs.isPending()) {
                    JunkCleanPrefs.setPending(false);
                    JunkCleanPrefs.flushPending();
                }
                // expire time is configured in minutes
                if (System.currentTimeMillis() - JunkCleanPrefs.getLastUpdateTime() < RemoteConfig.getConfigValue(2, new String[]{"Application", "Modules", "Junk", "ExpireTime"}) * 60 * 1000) {
                    z = true;
                }
                // For example, ExpireTime 30 gives 30 * 60 * 1000 = 1,800,000 ms, so data updated
                // 20 minutes ago stays valid and data updated 40 minutes ago does not.
                JunkCleanPrefs.setDataValid(z);
                return;
            case 1:
                if (JunkCleanPrefs.isPending()) {
                    JunkCleanPrefs.setPending(false);
                    JunkCleanPrefs.flushPending();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
