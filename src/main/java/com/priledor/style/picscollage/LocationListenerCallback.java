package com.priledor.style.picscollage;

import android.location.Location;

/**
 * LocationListener Callback.
 */
public interface LocationListenerCallback {
    /**
     * Callback got when location has been retrieved.
     *
     * @param location Location
     */
    void onLocationReceived(Location location);

    /**
     * Callback got when some error happens.
     */
    void onError();
}
