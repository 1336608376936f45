package com.priledor.style.picscollage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

public final class NetworkUtils {
    public static boolean checkNetworkWithToast(Context context) {
        // "connectivity" is CONNECTIVITY_SERVICE. Any active network counts as connected, whatever
        // its state.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        boolean connected = cm != null && cm.getActiveNetworkInfo() != null;
        if (!connected) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(context, GameRes.StringRes.gamelib_unavailable_network, 0).show();
        }
        return connected;
    }

    /**
     * If the gamelibJackpot/checkNetwork flag is off, both IfEnabled methods report connected
     * without checking. The flag is on by default.
     */
    public static boolean checkNetworkIfEnabled(Context context) {
        if (FeatureFlags.isFeatureEnabled("gamelibJackpot", "checkNetwork")) {
            return checkNetworkWithToast(context);
        }
        return true;
    }

    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        return cm != null && cm.getActiveNetworkInfo() != null;
    }

    public static boolean isNetworkConnectedIfEnabled(Context context) {
        if (FeatureFlags.isFeatureEnabled("gamelibJackpot", "checkNetwork")) {
            return isNetworkConnected(context);
        }
        return true;
    }
}
