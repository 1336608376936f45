/*
 * Fills the country code from the SIM or mobile network off the main thread, and falls back to a
 * location lookup when both are empty.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

public final class SimCountryThread extends Thread {
    final CountryCodeResolver resolver;

    public SimCountryThread(CountryCodeResolver countryCodeResolver) {
        super();
        this.resolver = countryCodeResolver;
    }

    @Override
    public final void run() {
        // Overwrites any earlier code, even with an empty one.
        resolver.countryCode = resolver.detectSimCountry();
        if (TextUtils.isEmpty(resolver.countryCode)) {
            resolver.geoResolver.resolve(resolver.locationListener);
        }
    }
}
