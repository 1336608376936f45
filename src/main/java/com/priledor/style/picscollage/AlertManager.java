/*
 * Decides, when a session starts, whether to open an alert screen for a remote topic.
 * showAlertIfNeeded asks a content provider for the topic id and reads the topic's start_time,
 * end_time and body variations. It starts TestAlertActivity only when the body is non-empty and
 * either time bound is missing or the current time falls inside the window. After starting it, the
 * code logs a "show" event and records that the alert was shown. The static appContext and enabled
 * fields are read by AlertSessionStartListener, which calls showAlertIfNeeded on every session
 * start.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.rtot.TestAlertActivity;

/**
 * 弹窗管理类
 */
public final class AlertManager {
    /**
     * Must be set before a session starts, because the session listener passes it straight to
     * showAlertIfNeeded, and a null value makes that method return at once.
     */
    public static Context appContext;

    /**
     * Package-private flag read by AlertSessionStartListener; setEnabled is the public way to
     * change it.
     */
    static boolean enabled = true;

    private final static AlertManager INSTANCE = new AlertManager();

    public static AlertManager get() {
        return INSTANCE;
    }

    private AlertManager() {
    }

    /**
     * Returns without doing anything when the context is null, alerts are disabled in settings, or
     * the provider yields no topic id.
     */
    public static void showAlertIfNeeded(Context context) {
        if (context == null) {
            return;
        }
        if (AutopilotSettings.isAlertDisabled(context)) {
            return;
        }
        final String topicId = fetchRtotTopicId(context);
        if (TextUtils.isEmpty(topicId)) {
            return;
        }
        // start_time starts empty and the catch sets end_time to "", so a failed lookup leaves at
        // least one bound empty. The window check below is then skipped and only the body decides
        // whether the alert shows.
        String start_time = "";
        String end_time;
        try {
            start_time = AutopilotFacade.getStringVariation(topicId, "start_time", "");
            end_time = AutopilotFacade.getStringVariation(topicId, "end_time", "");
        } catch (Throwable e) {
            end_time = "";
        }
        // Example: start_time "x" and end_time "" passes the first clause without consulting
        // TimeSectionUtils. The body lookup sits outside the try, so an exception from it reaches
        // the caller.
        if ((TextUtils.isEmpty(start_time) || TextUtils.isEmpty(end_time) || TimeSectionUtils.isInTimeSection(start_time, end_time))
                && !AutopilotFacade.getStringVariation(topicId, "body", "").isEmpty()) {
            Intent intent = new Intent(context, TestAlertActivity.class);
            // Needed because the context may be an application context rather than an Activity,
            // and Android requires this flag to start an activity from such a context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("topic_id", topicId);
            context.startActivity(intent);
            EventTracker.logTopicEvent(topicId, "show");
            AutopilotSettings.setRtotShown(context, true);
        }
    }

    /**
     * Calls the provider with method "CALL_GET_RTOT_TOPICID" and reads the reply under the same
     * key, logging any AUTOPILOT_ASSERT_ERROR text as a warning. Any exception, including a null
     * reply bundle or a non-String value that fails the cast, is caught and yields null, which the
     * caller treats as no topic.
     */
    private static String fetchRtotTopicId(Context context) {
        String parcelableString = null;
        Bundle binder;
        try {
            binder = new Bundle();
            binder = ProviderCaller2.callProvider(context, AutopilotProvider.a(context), "CALL_GET_RTOT_TOPICID", null, binder);
            parcelableString = (String) binder.getSerializable("CALL_GET_RTOT_TOPICID");
            if (! TextUtils.isEmpty(binder.getString("AUTOPILOT_ASSERT_ERROR"))) {
                AutopilotLog.warn(context, binder.getString("AUTOPILOT_ASSERT_ERROR"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            AutopilotLog.debug("exception:" + e.getMessage());
        }
        return parcelableString;
    }

    public static void setEnabled(boolean en) {
        enabled = en;
    }
}
