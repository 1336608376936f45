/*
 * Asks for a location lookup at each session start while no country code is known.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

public final class NetworkReadyListener implements SessionManager3.SessionStartListener {
    final CountryCodeResolver resolver;

    public NetworkReadyListener(CountryCodeResolver countryCodeResolver) {
        this.resolver = countryCodeResolver;
    }

    @Override
    public final void onSessionStart() {
        if (TextUtils.isEmpty(resolver.countryCode)) {
            resolver.geoResolver.resolve(resolver.locationListener);
        }
    }
}
