/*
 * Network checks for the game launch flow. The Context-based checks only require an active network
 * and are gated by the gamelibJackpot/checkNetwork flag; when the flag is off they report
 * connected without checking. The no-argument check uses AppContext2 and also requires a connected
 * or connecting state. containsAd is a membership test by equals.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;
import android.net.NetworkInfo;
import java.util.List;

public final class NetworkUtils {
    /**
     * Shows a short toast when no active network exists; the gated variant below returns the same
     * result.
     */
    public static boolean checkNetworkWithToast(Context context) {
        // Any active network counts as connected, whatever its state.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = cm != null && cm.getActiveNetworkInfo() != null;
        if (!connected) {
            Toast.makeText(context, GameRes.StringRes.gamelib_unavailable_network, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    public static boolean checkNetworkIfEnabled(Context context) {
        // FeatureFlags passes true as the default and returns true if ConfigManager is missing, so
        // the check runs unless config turns it off.
        if (FeatureFlags.isFeatureEnabled("gamelibJackpot", "checkNetwork")) {
            return checkNetworkWithToast(context);
        }
        return true;
    }

    /**
     * Same test as checkNetworkWithToast, but with no toast, for callers that show their own
     * screen.
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null;
    }

    public static boolean isNetworkConnectedIfEnabled(Context context) {
        if (FeatureFlags.isFeatureEnabled("gamelibJackpot", "checkNetwork")) {
            return isNetworkConnected(context);
        }
        return true;
    }


    /**
     * Stricter than the Context checks: a null active network counts as offline, and an existing
     * one must also be connected or connecting.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo2();
        return info != null && info.isConnectedOrConnecting();
    }

    public static boolean containsAd(List<AdObject> adObjects, AdObject adObject) {
        // A null list or a null target returns false without looping.
        if (adObjects != null && adObject != null) {
            for (AdObject ad : adObjects) {
                if (ad.equals(adObject)) {
                    return true;
                }
            }
        }
        return false;
    }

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
