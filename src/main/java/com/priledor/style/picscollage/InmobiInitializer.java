package com.priledor.style.picscollage;

import android.app.Application;
import android.os.Handler;
import android.text.TextUtils;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the InMobi SDK once for all InMobi adapters, with the account id of the ad config
 * (adAdapter.inmobi.accountId) and the user's GDPR consent. Without an account id the SDK stays
 * off and every InMobi load fails as not initialized.
 */
public final class InmobiInitializer {
    private static boolean initialized;

    public static synchronized void initialize(Application app, Runnable callback, Handler handler) {
        if (!initialized) {
            String accountId = RemoteConfig2.getString("", "adAdapter", "inmobi", "accountId");
            if (!TextUtils.isEmpty(accountId)) {
                JSONObject consent = new JSONObject();
                try {
                    consent.put("gdpr_consent_available", AdSdkManager.SingletonHolder.getInstance().isAdAllowed());
                    consent.put("gdpr", AdSdkManager.SingletonHolder.getInstance().isGdprUser() ? 1 : 0);
                } catch (JSONException e) {
                    AdLog.logDebugWithTag("InmobiInitializer", "consent not built: " + e.getMessage());
                }
                InMobiSdk.init(app, accountId, consent);
                initialized = true;
            }
        }
        if (callback != null) {
            if (handler != null) {
                handler.post(callback);
            } else {
                callback.run();
            }
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
