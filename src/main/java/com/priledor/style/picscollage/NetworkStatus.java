/*
 * Reports whether any network known to ConnectivityManager is connected, using the per-Network API
 * on Android 5.0 (API 21) and later and getAllNetworkInfo before that. Both paths return true at
 * the first connected network, and return false when the service is missing, when no network is
 * connected, or when the query throws.
 */
package com.priledor.style.picscollage;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;

public final class NetworkStatus {
    public static boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // LOLLIPOP is API 21, the level named in the @TargetApi on the per-Network method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return hasConnectedNetworkModern(connectivityManager);
        }
        return hasConnectedNetworkLegacy(connectivityManager);
    }

    @TargetApi(21)
    private static boolean hasConnectedNetworkModern(ConnectivityManager connectivityManager) {
        try {
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    // getNetworkInfo can return null for a network that has already gone away, so
                    // such entries are skipped.
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null) {
                        State state = networkInfo.getState();
                        // The non-null state is only a guard; isConnected alone decides the
                        // result.
                        if (state != null && isInfoConnected(networkInfo)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @TargetApi(16)
    private static boolean hasConnectedNetworkLegacy(ConnectivityManager connectivityManager) {
        try {
            NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
            if (networks != null) {
                for (NetworkInfo networkInfo : networks) {
                    State state = networkInfo.getState();
                    if (state != null && isInfoConnected(networkInfo)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isInfoConnected(NetworkInfo networkInfo) {
        return networkInfo.isConnected();
    }
}
