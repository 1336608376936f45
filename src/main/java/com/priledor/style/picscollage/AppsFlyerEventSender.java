package com.priledor.style.picscollage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

public final class AppsFlyerEventSender {
    public static void send(String eventID, Map<String, Object> eventValue) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_EVENT_ID", eventID);
        // The cast needs a Serializable map or null; Analytics3 passes either a HashMap or null.
        bundle.putSerializable("EXTRA_EVENT_VALUE", (Serializable)eventValue);
        ContentProviderUtils.call(buildAppsFlyerEventUri(AppContext.getContext()), "METHOD_LOG_APPFLYER_EVENT", bundle);
        Logger.error("AppsFlyerEvent", "logEventToAppsFlyer('" + eventID + "') success, eventValue=" + eventValue);
    }
    static Uri buildAnalyticsUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".framework_analytics");
    }
    public static Uri buildAppsFlyerEventUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".framework_appsFlyerEvent");
    }
}
