package com.priledor.style.picscollage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public final class NetworkUtils {

    /**
     * Connecting counts as connected. Returns false when network info can't be read.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo2();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Matches by equals. Returns false for a null list or a null ad.
     */
    public static boolean containsAd(List<AdObject> adObjects, AdObject adObject) {
        if (adObjects != null && adObject != null) {
            for (AdObject ad : adObjects) {
                if (ad.equals(adObject)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when there is no active network or the lookup throws.
     */
    public static NetworkInfo getActiveNetworkInfo2() {
        NetworkInfo activeNetworkInfo = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext2
                    .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Throwable ignored) {

        }
        return activeNetworkInfo;
    }
}
