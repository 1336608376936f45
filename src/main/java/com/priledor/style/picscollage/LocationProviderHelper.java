/*
 * Fetches a single location through the platform LocationManager. The owner sets context,
 * minDistance and callback, then calls requestProviderUpdates for each enabled provider and stores
 * the listener it returns in networkListener or gpsListener. The first fix from any registered
 * provider goes to the callback. removeUpdates then unregisters both listeners and clears the
 * callback. context must be set before either method runs.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class LocationProviderHelper {
    /**
     * Passed as the minimum time between updates. It is private and never assigned in this class,
     * so it stays 0.
     */
    private long minTime;

    /**
     * Kept so that removeUpdates can unregister these listeners; null means nothing is registered
     * for that provider.
     */
    LocationListener networkListener;
    LocationListener gpsListener;
    Context context;
    float minDistance;
    LocationListenerCallback callback;

    /**
     * Requests location updates from the given provider.
     */
    final LocationListener requestProviderUpdates(final String provider) {
        LocationListener listener = new LocationListener() {
            @Override
            public final void onLocationChanged(Location location) {
                if (Logger.isDebuggable()) {
                    Logger.debug(new StringBuilder().append(provider).append(" ")
                            .append((location == null ? "null" : location.toString()))
                            .toString());
                }
                if (callback != null) {
                    callback.onLocationReceived(location);
                }
                // The fetch is one-shot: the first fix from any provider unregisters both
                // listeners. For example, if a network fix comes first, the GPS listener is
                // removed before it reports anything.
                removeUpdates();
            }

            @Override
            public final void onProviderDisabled(String s) {
            }

            @Override
            public final void onProviderEnabled(String s) {
            }

            @Override
            public final void onStatusChanged(String s, int i, Bundle bundle) {
            }
        };
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .requestLocationUpdates(
                        provider, minTime, minDistance,
                        listener);
        // The caller must store this listener in networkListener or gpsListener; otherwise
        // removeUpdates cannot unregister it.
        return listener;
    }

    final void removeUpdates() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (networkListener != null) {
            manager.removeUpdates(networkListener);
            networkListener = null;
        }

        if (gpsListener != null) {
            manager.removeUpdates(gpsListener);
            gpsListener = null;
        }
        // Clearing the callback means a fix that still arrives after this call is logged but never
        // delivered.
        callback = null;
    }
}
