/*
 * Lazily created process-wide singleton that holds at most one measurement session. startSession
 * does nothing but log unless enabled is true. Otherwise it ends any current session, creates a
 * new one from partner and the WebView, passes it the WebView and, when non-null, the ad view, and
 * then calls its no-argument a(). partner and partnerName must be set beforehand.
 */
package com.priledor.style.picscollage;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;

public final class OmSdkManager {

    private static OmSdkManager sharedInstance;
    public cbc partner;
    public String partnerName;
    public boolean enabled;
    public cax adSession;

    private OmSdkManager() {
    }

    public static OmSdkManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new OmSdkManager();
        }
        return sharedInstance;
    }

    public final void startSession(WebView display, View adView) {
        if (!enabled) {
            Log.i("io.display.sdk", "Open Measurement SDK is not activated");
            return;
        }

        // Ending first keeps only one session held at a time; with no current session this does
        // nothing.
        endSession();
        final caz context = createAdContext(display);

        adSession = cax.a(cay.a(cbb.NATIVE), context);

        adSession.a(display);
        if (adView != null) {
            adSession.b(adView);
        }

        adSession.a();
    }

    public final String resolveResource(String file) {
        return cbf.a(partnerName, file);
    }

    private caz createAdContext(WebView display) {
        return caz.a(partner, display, "");
    }

    public final void endSession() {
        if (adSession != null) {
            adSession.b();
            // Nulling the field makes a second endSession call do nothing.
            adSession = null;
        }
    }
}
