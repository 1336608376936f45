/*
 * Relays activity start and stop to the framework session content provider with Reply.call on the
 * URI from FrameworkSessionHelper. Stop also sends the back-press flag in a Bundle under
 * "EXTRA_IS_BACK_PRESSED".
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

public final class SessionUtils {

    /**
     * Both methods lock the same class monitor, so start and stop calls in this process run one at
     * a time.
     */
    public synchronized static void onActivityStart2(Activity activity) {
        String logTag = "SessionUtils";

        Logger4.info(logTag, "--------- onActivityStart() start, activity = " + activity + ", thread id = " + Thread.currentThread().getId());
        Uri session_uri = FrameworkSessionHelper.getSessionUri(AppContext.getContext());
        Reply.call(session_uri, "METHOD_ON_ACTIVITY_START", null);
        Logger4.info(logTag, "--------- onActivityStart() end, activity = " + activity + ", thread id = " + Thread.currentThread().getId());
    }

    public synchronized static void onActivityStop2(Activity activity, boolean isBackPressed) {
        String logTag = "SessionUtils";
        Logger4.info(logTag, "--------- onActivityStop() start, activity = " + activity + ", thread id = " + Thread.currentThread().getId());
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_IS_BACK_PRESSED", isBackPressed);
        Uri session_uri = FrameworkSessionHelper.getSessionUri(AppContext.getContext());
        Reply.call(session_uri, "METHOD_ON_ACTIVITY_STOP", bundle);
        Logger4.info(logTag, "--------- onActivityStop() end, activity = " + activity + ", thread id = " + Thread.currentThread().getId());
    }
}
