// Stand-in for Google Play services' GooglePlayServicesUtil (play-services-basement), which is not
// served here. There are no Play services on this host, so it answers SERVICE_MISSING and callers
// take their plain-Android path.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
