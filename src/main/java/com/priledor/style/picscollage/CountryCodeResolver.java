/*
 * Keeps the process-wide country code, taken from the SIM, then the mobile network, then a
 * location lookup. The default locale is used as a last resort when the code is read. countryCode
 * is shared with SimCountryThread and NetworkReadyListener. context, telephonyManager and
 * geoResolver are set from outside and must be in place before they are used.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public final class CountryCodeResolver {
    private static CountryCodeResolver INSTANCE = new CountryCodeResolver();
    public Context context;
    /**
     * On a resolved location, a new thread replaces countryCode with the upper-cased parsed code,
     * but a SIM or network code, if present, takes its place. Example: location "fr" with SIM "de"
     * gives "de", which getCountryCode upper-cases on read. An empty or unchanged parsed code
     * leaves everything as it is.
     */
    LocationResolver2.LocationListener2 locationListener = new LocationResolver2.LocationListener2() {
        @Override
        public void onResolved(boolean isSuc, LocationResolver2 geoResolver) {
            if (!isSuc) {
                return;
            }
            final LocationResolver2 geoTmp = geoResolver;
            new Thread() {
                @Override
                public void run() {
                    String countryCodeTmp = AutopilotSettings.parseCountryCode(geoTmp.locationInfo);
                    if (TextUtils.isEmpty(countryCodeTmp) || TextUtils.equals(countryCodeTmp, countryCode)) {
                        return;
                    }
                    countryCode = countryCodeTmp.toUpperCase();
                    countryCodeTmp = detectSimCountry();
                    if (!TextUtils.isEmpty(countryCodeTmp)) {
                        countryCode = countryCodeTmp;
                    }

                    saveCountryCode(countryCode);
                }
            }.start();
        }
    };
    public volatile String countryCode;
    public LocationResolver2 geoResolver;
    public TelephonyManager telephonyManager;

    private CountryCodeResolver() {
    }

    public static synchronized CountryCodeResolver getInstance() {
        return INSTANCE;
    }

    private void saveCountryCode(String code) {
        if (!TextUtils.isEmpty(code)) {
            AutopilotSettings.setCountryCode(context, code);
        }
    }

    /**
     * Returns "" when there is no TelephonyManager or no ISO code. The result is trimmed but not
     * upper-cased, and each non-empty result is persisted.
     */
    final String detectSimCountry() {
        String code = "";
        if (telephonyManager != null) {
            if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {
                code = telephonyManager.getSimCountryIso().trim();
            } else if (!TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
                code = telephonyManager.getNetworkCountryIso().trim();
            }
        }
        saveCountryCode(code);
        return code;
    }

    /**
     * Example: with countryCode empty and SIM "us", countryCode becomes "us" and the method
     * returns "US". The locale fallback is returned but never stored.
     */
    final String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = detectSimCountry();
        }

        String result = countryCode;
        if (TextUtils.isEmpty(result)) {
            result = Locale.getDefault().getCountry().trim();
        }

        return result.toUpperCase();
    }
}
