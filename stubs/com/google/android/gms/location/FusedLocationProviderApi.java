// Stand-in for Google Play services' FusedLocationProviderApi (play-services-location), which is not
// served here. A client never connects without Play services, so requests are refused.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
