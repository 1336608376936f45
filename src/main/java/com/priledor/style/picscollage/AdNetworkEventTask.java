/*
 * Logs one app-level event tagged with an ad network when it runs. It builds the case list through
 * AutopilotEvents.buildCasesJson and wraps it under "data" with an "ad_network" property. It then
 * passes the result to AutopilotEvents.logEvent as an app event with no topic JSON.
 */
package com.priledor.style.picscollage;

import com.google.gson.JsonObject;

import android.content.Context;

public final class AdNetworkEventTask implements Runnable {
    final Context context;
    final String eventName;
    final AutopilotEvents owner;
    final String adNetwork;
    final Double value;

    /**
     * @param context   the context the event is logged with.
     * @param adNetwork the ad network name, sent as "ad_network".
     * @param eventName the event name to be reported.
     */
    public AdNetworkEventTask(
            AutopilotEvents autopilotEvents,
            final Context context,
            final String adNetwork,
            final String eventName) {
        this.owner = autopilotEvents;
        this.context = context;
        this.adNetwork = adNetwork;
        this.eventName = eventName;
        // Always null, so events from this task never carry a "value" field.
        this.value = null;
    }

    @Override
    public final void run() {
        JsonObject buildCasesJson = AutopilotEvents.buildCasesJson(this.context);
        // A null case list means rule cases are switched off and no non-rule case is left, so the
        // event is dropped.
        if (buildCasesJson == null) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("data", buildCasesJson);
        jsonObject.addProperty("ad_network", this.adNetwork);
        AutopilotEvents.logEvent(
                this.owner,
                this.context,
                true,
                null,
                this.eventName,
                this.value,
                jsonObject);
    }
}
