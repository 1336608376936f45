/*
 * Tracks the latest position from the GPS and network providers while enabled, with one listener
 * per provider. setReceivingUpdates registers or removes both listeners with the system location
 * service. Each listener copies incoming fixes into its own Location object and flags whether that
 * fix is current, and getLastLocation returns the current fix, preferring GPS.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

public final class LocationHelper {
    private Context context;

    public interface LocationCallback {
    }

    LocationCallback lastLocation;

    private LocationManager locationManager;
    /**
     * Index 0 is GPS and index 1 is network; getLastLocation's loop order makes GPS win when both
     * have a fix.
     */
    ProviderListener[] listeners = new ProviderListener[]{
            new ProviderListener("gps"),
            new ProviderListener("network")};

    public LocationHelper(Context context) {
        this.context = context;
        this.lastLocation = null;
    }

    public final Location getLastLocation() {
        // Returns null while updates are off, even if the listeners still hold earlier fixes.
        if (!started) {
            return null;
        }
        Location l;

        for (int i = 0; i < listeners.length; i++) {
            l = listeners[i].hasFix ? listeners[i].location : null;
            if (l != null) {
                return l;
            }
        }
        Log.d("LocationManager", "No location received yet.");
        return null;
    }

    boolean started;

    public final void setReceivingUpdates(boolean z) {
        // Acts only on a change, so repeated calls with the same value don't register the
        // listeners twice.
        if (started != z) {
            started = z;

            if (z) {
                if (locationManager == null) {
                    // Obtained on the first start and reused afterwards.
                    locationManager =
                            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                }
                if (locationManager != null) {
                    try {
                        // Asks for updates at most every 1000 ms with no minimum distance. Each
                        // provider is registered in its own try, so a missing permission or
                        // provider for one doesn't stop the other.
                        locationManager.requestLocationUpdates("network", 1000L, 0.0F,
                                listeners[1]);
                    } catch (SecurityException se) {
                        Log.i("LocationManager", "fail to request location update, ignore", se);
                    } catch (IllegalArgumentException iae) {
                        Log.d("LocationManager", "provider does not exist " + iae.getMessage());
                    }
                    try {
                        locationManager.requestLocationUpdates("gps", 1000L, 0.0F,
                                listeners[0]);
                    } catch (SecurityException se) {
                        Log.i("LocationManager", "fail to request location update, ignore", se);
                    } catch (IllegalArgumentException iae) {
                        Log.d("LocationManager", "provider does not exist " + iae.getMessage());
                    }
                    Log.d("LocationManager", "startReceivingLocationUpdates");
                }
            } else {
                stopUpdates();
            }
        }
    }

    private void stopUpdates() {
        if (locationManager != null) {
            // Each removal is attempted separately, so one failure doesn't leave the other
            // listener registered.
            for (int i = 0; i < listeners.length; i++) {
                try {
                    locationManager.removeUpdates(listeners[i]);
                } catch (Exception ex) {
                    Log.i("LocationManager", "fail to remove location listners, ignore", ex);
                }
            }
            Log.d("LocationManager", "stopReceivingLocationUpdates");
        }
    }

    final class ProviderListener implements LocationListener {
        String provider;
        Location location;
        boolean hasFix;

        public ProviderListener(String provider) {
            this.hasFix = false;
            this.provider = provider;
            // Preallocated so onLocationChanged can copy into it with set and getLastLocation can
            // return it; hasFix says whether it currently holds a valid fix.
            this.location = new Location(this.provider);
        }

        @Override
        public final void onLocationChanged(Location location) {
            // A fix at exactly 0,0 latitude and longitude is ignored and leaves the previous state
            // in place.
            if ((location.getLatitude() == 0.0D) && (location.getLongitude() == 0.0D)) {
                return;
            }
            if ((LocationHelper.this.lastLocation != null) && (LocationHelper.this.started)) {
                "gps".equals(this.provider);
            }
            if (!this.hasFix) {
                Log.d("LocationManager", "Got first location.");
            }
            // Copies the fix into the listener's own object rather than keeping the one passed in.
            this.location.set(location);
            this.hasFix = true;
        }

        @Override
        public final void onProviderDisabled(String provider) {
            // The stored location is kept but no longer returned, because getLastLocation checks
            // hasFix.
            this.hasFix = false;
        }

        @Override
        public final void onProviderEnabled(String provider) {
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                // Both unavailable states drop the fix; AVAILABLE leaves hasFix unchanged until a
                // new location arrives.
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    this.hasFix = false;
                    if ((LocationHelper.this.lastLocation != null) && (LocationHelper.this.started)) {
                        "gps".equals(provider);
                    }
                    break;
            }
        }
    }
}
