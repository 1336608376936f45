package com.priledor.style.picscollage;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;

/**
 * Helper class to get location.
 */
public final class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    // (in seconds)
    private static final int LAST_KNOWN_LOCATION_EXPIRE_TIME = 30 * 60;

    // callback
    LocationListenerCallback callback;
    // timeout (in ms) for location requests, a non-positive value means no timeout
    int timeoutMillis = 3 * 10 * 1000;
    // private members
    private boolean playServicesAvailable;
    private Context context;
    // min distance change for location provider
    private static float minDisplacement = 100.0f; // (in meter)
    private Handler handler;
    // providers
    LocationRequest locationRequest;
    GoogleApiClient apiClient;
    // for getting locations.
    private LocationProviderHelper providerHelper;
    // for repeating the location request.
    RepeatingTimer locationTimer;
    // for timeout.
    private RepeatingTimer timeoutTimer;

    private boolean isPlayServicesAvailable() {
        try {
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            // 0 is ConnectionResult.SUCCESS. Any exception during the check counts as unavailable.
            playServicesAvailable = result == 0;
        } catch (Exception e) {
            playServicesAvailable = false;
        }
        return playServicesAvailable;
    }

    /**
     * Constructor.
     *
     * @param context context
     */
    public LocationTracker(Context context) {
        this.context = context;
        handler = new Handler();

        if (isPlayServicesAvailable()) {
            locationRequest = LocationRequest.create();

            // request intervals (ms) and priority: every 5000 ms, at most every 1000 ms, high
            // accuracy
            locationRequest.setInterval(5000L);
            locationRequest.setFastestInterval(1000L);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // distance between location updates in meters. A negative displacement is rejected
            // here, so the constructor throws instead of building the client.
            locationRequest.setSmallestDisplacement(minDisplacement);

            apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    /**
     * Returns the last known location from all location providers.
     */
    public static Location getLastKnownLocation() {
        LocationManager lm = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);

        // get expire time from config
        int expireTime = ConfigManager.getInt(-1, new String[]{"libCommons", "LocationManager", "LastKnownLocationExpireTime"});
        // A missing or non-positive config value falls back to 30 * 60 = 1800 seconds.
        if (expireTime <= 0) {
            expireTime = LAST_KNOWN_LOCATION_EXPIRE_TIME;
        }
        // With the default, only fixes newer than 1,800,000 ms ago are accepted.
        long timeLimit = System.currentTimeMillis() - (expireTime * 1000);

        Location lastKnownLocation = null;
        String[] providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            if (lm.isProviderEnabled(provider)) {
                Location location = null;
                try {
                    // A SecurityException, such as missing location permission, leaves this
                    // provider with no fix.
                    location = lm.getLastKnownLocation(provider);
                } catch (SecurityException e) {
                    if (Logger.isDebuggable()) {
                        Logger.debug(e.toString());
                    }
                }

                if (Logger.isLoggable() && location != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                    Logger.debug("Last location time : " + sdf.format(location.getTime()));
                }

                // Fixes stamped in the future are skipped. Raising timeLimit to the accepted fix
                // means a later provider wins only with a strictly newer time, so on a tie the
                // earlier one in GPS, network, passive order is kept. The result is null when no
                // fix is recent enough.
                if (location != null && location.getTime() <= System.currentTimeMillis() && location.getTime() > timeLimit) {
                    timeLimit = location.getTime();
                    lastKnownLocation = location;
                }
            }
        }

        return lastKnownLocation;
    }

    /**
     * Starts tracking user's location. If location updates don't happen within allowed time,
     * onError is called.
     *
     * @param callback Callback for location updates.
     */
    public final void requestUpdates(LocationListenerCallback callback) {
        // Storing the callback in the field lets stopUpdates silence every late delivery by
        // clearing it.
        this.callback = callback;

        if (playServicesAvailable) {
            // The previous polling timer is cancelled so repeated calls don't stack.
            if (locationTimer != null) {
                locationTimer.cancel();
            }

            if (apiClient == null) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
            if (apiClient != null) {
                if (!apiClient.isConnected()) {
                    apiClient.connect();
                }

                // wait for the client to connect, then request updates
                locationTimer = RepeatingTimer.schedule(100, 100, true, new Handler(), new Runnable() {
                    @Override
                    public void run() {
                        // The timer cancels itself the first time this check passes, so updates
                        // are requested once per call.
                        if (apiClient != null && apiClient.isConnected()) {
                            // close location timer
                            locationTimer.cancel();
                            try {
                                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, LocationTracker.this);
                            } catch (SecurityException e) {
                                if (Logger.isDebuggable()) {
                                    Logger.debug(e.toString());
                                }
                                // This reads the field rather than the argument, so nothing is
                                // reported after stopUpdates has cleared it.
                                if (LocationTracker.this.callback != null) {
                                    LocationTracker.this.callback.onError();
                                }
                            }
                        }
                    }
                });
            }
        } else {
            if (providerHelper != null) {
                providerHelper.removeUpdates();
            }
            // The old helper's listeners are removed first, so only one set of provider listeners
            // is ever registered.
            providerHelper = new LocationProviderHelper();
            providerHelper.context = context;
            providerHelper.minDistance = minDisplacement;
            providerHelper.callback = callback;
            LocationManager manager = (LocationManager) providerHelper.context.getSystemService(Context.LOCATION_SERVICE);
            boolean networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // With neither the network nor the GPS provider enabled, the error is reported at
            // once. The timeout below is still armed, but the cleared callback keeps it silent.
            if (!networkEnabled && !gpsEnabled) {
                // no provider enabled
                callback.onError();
                this.callback = null;
            } else {
                if (networkEnabled) {
                    providerHelper.networkListener = providerHelper.requestProviderUpdates(LocationManager.NETWORK_PROVIDER);
                }
                if (gpsEnabled) {
                    providerHelper.gpsListener = providerHelper.requestProviderUpdates(LocationManager.GPS_PROVIDER);
                }
            }
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // The default is 3 * 10 * 1000 = 30,000 ms. stopUpdates, another requestUpdates or a
        // location from the fused provider cancels this timer.
        if (timeoutMillis > 0) {
            Runnable cmd = new Runnable() {
                @Override
                public void run() {
                    if (LocationTracker.this.callback != null) {
                        LocationTracker.this.callback.onError();
                    }
                    stopUpdates();
                }
            };
            timeoutTimer = RepeatingTimer.schedule(timeoutMillis, 0, false, new Handler(), cmd);
        }
    }

    /**
     * Stops tracking user's location.
     */
    public final void stopUpdates() {
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
        }
        // Once the callback is null, any late connection or location callbacks are dropped.
        callback = null;
        apiClient = null;

        if (providerHelper != null) {
            providerHelper.removeUpdates();
            providerHelper = null;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (locationTimer != null) {
            locationTimer.cancel(); // close location timer
        }
    }

    /**
     * GoogleApiClient.ConnectionCallbacks callback.
     *
     * @param connectionHint Bundle
     */
    @Override
    public final void onConnected(Bundle connectionHint) {
        // nothing here
    }

    /**
     * GoogleApiClient.ConnectionCallbacks callback.
     *
     * @param cause integer
     */
    @Override
    public final void onConnectionSuspended(int cause) {
        // nothing here
    }

    /**
     * GoogleApiClient.OnConnectionFailedListener callback.
     *
     * @param result ConnectionResult
     */
    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // This is ignored after stopUpdates, because the callback is null by then.
        if (callback != null) {
            callback.onError();
        }
    }

    /**
     * LocationListener callback.
     *
     * @param location Location
     */
    @Override
    public final void onLocationChanged(Location location) {
        // This keeps delivering on every update until stopUpdates runs.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (callback != null) {
            callback.onLocationReceived(location);
        }
    }
}
