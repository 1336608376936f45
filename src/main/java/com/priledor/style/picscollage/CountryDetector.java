/*
 * Eagerly built singleton holding the current country code plus the telephony and context handles
 * CountryCodeListener works with. The code is persisted under region.countrycode in the service
 * preferences that AppContextHolder2 provides.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class CountryDetector {
    private static CountryDetector instance;
    public CountryRequest countryRequest;
    public volatile String countryCode;
    public TelephonyManager telephonyManager;
    public Context context;

    public synchronized static CountryDetector getInstance() {
        return instance;
    }

    static {
        instance = new CountryDetector();
    }
    private CountryDetector() {
    }

    /**
     * Reads the persisted value rather than the countryCode field, and gives an empty string when
     * nothing has been saved yet.
     */
    public static String getCountryCode() {
        return AppContextHolder2.getServicePrefs().getString("region.countrycode","");
    }

    /**
     * Null or empty values are ignored, and commit writes the change synchronously.
     */
    static void saveCountryCode(String value) {
		if (!TextUtils.isEmpty(value)) {
			SharedPreferences.Editor editor = AppContextHolder2.getServicePrefs().edit();
			editor.putString("region.countrycode", value);
			editor.commit();
		}
    }
}
