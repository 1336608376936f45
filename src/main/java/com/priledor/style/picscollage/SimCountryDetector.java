package com.priledor.style.picscollage;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The country of the SIM card (else of the mobile network), upper-cased, or "" when neither is
 * known.
 */
public final class SimCountryDetector {
    private static final SimCountryDetector INSTANCE = new SimCountryDetector();

    public static SimCountryDetector getInstance() {
        return INSTANCE;
    }

    public final String getSimCountryCode() {
        TelephonyManager telephony = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return "";
        }
        String code = telephony.getSimCountryIso();
        if (TextUtils.isEmpty(code)) {
            code = telephony.getNetworkCountryIso();
        }
        return TextUtils.isEmpty(code) ? "" : code.trim().toUpperCase(Locale.ENGLISH);
    }

    private SimCountryDetector() {
    }
}
