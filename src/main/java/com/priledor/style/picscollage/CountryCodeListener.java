/*
 * Takes the country code a CountryRequest returns and records it in CountryDetector and its saved
 * preferences. A country read from the SIM, or failing that from the network, overrides the
 * server's value.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

public final class CountryCodeListener implements CountryRequest.CountryCallback {

	final CountryDetector detector;

	public CountryCodeListener(CountryDetector detector) {
		this.detector = detector;
	}

	@Override
	public final void onCountryCode(String value) {

		if (!TextUtils.isEmpty(value)) {

			// A value equal to the current code changes nothing and skips even the final save. The
			// comparison uses the value before upper-casing.
			if (TextUtils.equals(value, detector.countryCode))
				return;

			detector.countryCode = value.toUpperCase();

			// Prefer the SIM country, then the network country
			String code = "";
			if (detector.telephonyManager != null) {
				String simCode = detector.telephonyManager.getSimCountryIso();
				if (!TextUtils.isEmpty(simCode))
					code = simCode.trim();
				else
				{
					String networkCode = detector.telephonyManager.getNetworkCountryIso();
					if (!TextUtils.isEmpty(networkCode))
						code = networkCode.trim();
				}
			}

			// Saving an empty code writes nothing, so without telephony data only the uppercased
			// server value reaches the prefs, through the save at the end.
			CountryDetector.saveCountryCode(code);
			if (!TextUtils.isEmpty(code))
				detector.countryCode = code;

        }
        // Also reached on empty input, where it re-saves the current code; a null or empty code
        // writes nothing.
        CountryDetector.saveCountryCode(detector.countryCode);
    }
}
