/*
 * Routes an event to CrashReporter2 or Analytics3. When DebugConfig reports initialization, it
 * also dispatches the event through EventDispatcher with App_VersionName "1.0". Otherwise it logs
 * a Fabric_Not_Initialized event through Analytics3 instead.
 */
package com.priledor.style.picscollage;

/**
 * Sends events to the crash reporter or analytics, and to the dispatcher once Fabric
 * (DebugConfig) is initialized.
 */
public final class EventLogger {

    public static void logEvent(String event) {
        CrashReporter2.log(event);

        if (DebugConfig.isInitialized()) {
            EventBuilder eventBuilder = new EventBuilder(event);
            eventBuilder.putAttribute("App_VersionName", "1.0");
            EventDispatcher.getInstance().dispatch(eventBuilder);
        } else {
            Analytics3.logEventWithPairs("Fabric_Not_Initialized", new String[]{"IsInitialized", String.valueOf(DebugConfig.isInitialized())});
        }
    }

    /**
     * Params are flat key/value pairs. An odd count drops the last one, so five params give i = 4
     * and attributes from (0,1) and (2,3).
     */
    public static void logEvent(String event, String... params) {
        Analytics3.logEventWithPairs(event, params);
        if (DebugConfig.isInitialized()) {
            EventBuilder eventBuilder = new EventBuilder(event);
            eventBuilder.putAttribute("App_VersionName", "1.0");
            int i = params.length;
            if (i % 2 != 0) {
                i--;
            }
            int j = 0;
            // The loop exits only through the dispatch and return, after every pair has been
            // attached.
            for (; ; ) {
                if (j >= i) {
                    EventDispatcher.getInstance().dispatch(eventBuilder);
                    return;
                }
                eventBuilder.putAttribute(params[j], params[(j + 1)]);
                j += 2;
            }
        } else {
            Analytics3.logEventWithPairs("Fabric_Not_Initialized", new String[]{"IsInitialized", String.valueOf(DebugConfig.isInitialized())});
        }
    }
}
