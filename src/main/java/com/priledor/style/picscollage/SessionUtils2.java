/*
 * Reports activity starts and stops to the session provider as provider calls posted to the shared
 * background thread, so the calling thread does not wait for the provider. The stop call sends the
 * activity's finishing flag as EXTRA_IS_BACK_PRESSED. One background thread runs the posts in
 * order, so the provider receives the calls in the order of the lifecycle events.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public final class SessionUtils2
{

    /**
     * The lock covers only the posting; the provider call itself runs later on the background
     * thread.
     */
    public static synchronized void onActivityStart(final Activity activity) {
        Handler backgroundHandler = BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler;
        backgroundHandler.post(new Runnable() {
            @Override
            public final void run() {
                AdLog.logInfoWithTag("CommonSessionUtils", "--------- onActivityStart() start, activity = " + activity
                        + ", thread id = " + Thread.currentThread().getId());
                // The start call sends no extras.
                ProviderCaller.call3(SessionUris.getSessionUri(AppContext2.getContext()),
                        "METHOD_ON_ACTIVITY_START", null);
                AdLog.logInfoWithTag("CommonSessionUtils",
                        "--------- onActivityStart() end, activity = " + activity + ", thread id = "
                                + Thread.currentThread().getId());

            }
        });
    }

    public static synchronized void onActivityStop(final Activity activity, final boolean finishing) {
        Handler backgroundHandler = BackgroundHandlers.SingletonHolder.getInstance().backgroundHandler;
        backgroundHandler.post(new Runnable() {
            @Override
            public final void run() {
                AdLog.logInfoWithTag("CommonSessionUtils", "--------- onActivityStop() start, activity = " + activity
                        + ", thread id = " + Thread.currentThread().getId());

                Bundle extras = new Bundle();
                // The finishing flag passed in from onActivityStopped is sent under the back-press
                // key.
                extras.putBoolean("EXTRA_IS_BACK_PRESSED", finishing);

                ProviderCaller.call3(SessionUris.getSessionUri(AppContext2.getContext())
                        , "METHOD_ON_ACTIVITY_STOP", extras);
                AdLog.logInfoWithTag("CommonSessionUtils", "--------- onActivityStop() end, activity = " + activity
                        + ", thread id = " + Thread.currentThread().getId());
            }
        });
    }
}
