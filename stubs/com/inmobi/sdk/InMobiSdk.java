// Stand-in for the InMobi SDK's entry point (com.inmobi.sdk.InMobiSdk), which is not served here.
// It keeps the account id and the GDPR consent it is given; nothing is sent anywhere.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class InMobiSdk {
    private static String accountId;
    private static JSONObject consent;

    public static void init(Context context, String id, JSONObject consentObject) {
        accountId = id;
        consent = consentObject;
    }

    public static boolean isInitialized() {
        return accountId != null;
    }

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    public static JSONObject getConsent() {
        return consent;
    }
}
