package com.priledor.style.picscollage;

import android.content.Context;

/**
 * The autopilot's country lookup: the app's location resolver asked by IP. locationInfo holds the
 * resolved location and address; the listener hears once the address stage ends.
 */
public final class LocationResolver2 {

    public interface LocationListener2 {
        void onResolved(boolean success, LocationResolver2 resolver);
    }

    public final LocationResolver locationInfo;

    public LocationResolver2(Context context) {
        locationInfo = new LocationResolver(context);
    }

    public final void resolve(final LocationListener2 listener) {
        locationInfo.start2(LocationResolver.RequestType.IP, new LocationResolver.LocationCallback() {
            @Override
            public void onLocationResult(boolean success, LocationResolver resolver) {
            }

            @Override
            public void onAddressResult(boolean success, LocationResolver resolver) {
                listener.onResolved(success, LocationResolver2.this);
            }
        });
    }
}
