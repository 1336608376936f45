/*
 * Records analytics and experiment events. The first three methods pass straight through to
 * Analytics. The rest pack their arguments into a Bundle and issue named calls through
 * ProviderCaller2, using the appContext that AutopilotFacade.initialize assigns. Topic and app
 * events go through the asynchronous call variant, while extended-active and ad-click events use
 * the synchronous one.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import net.vallara.autopilot.core.AutopilotProvider;

public final class EventTracker {
    /**
     * Assigned only by AutopilotFacade.initialize, and only when it was given a non-empty config
     * name. Before that, the provider calls below pass a null context.
     */
    static Context appContext;

    /** An analytics event with key, value pairs; recorded by Analytics. */
    public static void logEvent(String name, String... fields) {
        Analytics.logEvent(name, fields);
    }

    public static void logEventMap(String name, Map<String, String> fields) {
        Analytics.logEventMap(name, fields);
    }

    public static void buildAndSend(String name, String... fields) {
        Analytics.buildAndSend(name, fields);
    }

    /**
     * 记录Autopilot topic event。
     *
     * @param topicID   Autopilot topic ID。
     * @param eventName Autopilot topic event的名称。
     */
    public static void logTopicEvent(final String topicID, final String eventName) {
        Bundle bundle = new Bundle();
        // A null or empty topic ID is logged and the event is dropped. eventName is not checked,
        // so a null name is sent as it is.
        if (TextUtils.isEmpty(topicID)) {
            AutopilotLog.logError(appContext, "topicID must not be null. (topicID: " + topicID + ")");
            return;
        }
        bundle.putString("EXTRA_KEY_TOPIC_ID", topicID);
        bundle.putString("EXTRA_KEY_EVENT_NAME", eventName);
        ProviderCaller2.callProviderAsync(appContext, AutopilotProvider.a(appContext), "CALL_LOG_TOPIC_EVENT", bundle);
    }

    /**
     * 记录Autopilot app级的event。
     *
     * @param eventName Autopilot app event的名称。
     */
    public static void logAppEvent(final String eventName) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_KEY_EVENT_NAME", eventName);
        // No check is made on eventName here, so null or empty names are passed on to the
        // provider.
        ProviderCaller2.callProviderAsync(appContext, AutopilotProvider.a(appContext), "CALL_LOG_APP_EVENT", bundle);
    }

    /**
     * 记录用户活跃。
     */
    public static void logExtendedActive() {
        ProviderCaller2.callProvider(appContext, AutopilotProvider.a(appContext), "CALL_LOG_EXTENDED_ACTIVE", null, null);
    }

    /**
     * 记录广告点击。
     *
     * @param adType         广告类型。
     * @param adPlacementKey 作为广告网络上报的值。
     */
    public static void logAdClick(int adType, String adPlacementKey) {
        String adTypeString = "";

        // An adType outside the four constants, for example 7, leaves adTypeString empty. The
        // click is still reported, with an empty type.
        switch (adType) {
            case AdType.NATIVE:
                adTypeString = "ad_click_native";
                break;
            case AdType.INTERSTITIAL:
                adTypeString = "ad_click_interstitial";
                break;
            case AdType.REWARDED_VIDEO:
                adTypeString = "ad_click_rewarded_video";
                break;
            case AdType.BANNER:
                adTypeString = "ad_click_banner";
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_KEY_AD_TYPE", adTypeString);
        bundle.putString("EXTRA_KEY_AD_NETWORK", adPlacementKey);
        ProviderCaller2.callProvider(appContext, AutopilotProvider.a(appContext), "CALL_LOG_AD_CLICK", null, bundle);
    }

    /**
     * Integer codes accepted by logAdClick; each one maps to one ad-click type string in the
     * switch above.
     */
    public static final class AdType {
        public static final int NATIVE = 1;
        public static final int INTERSTITIAL = 2;
        public static final int REWARDED_VIDEO = 3;
        public static final int BANNER = 4;
    }
}
