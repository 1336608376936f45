// Stand-in for Google Play services' LocationRequest (play-services-location), which is not served
// here: the intervals, priority and displacement of a fused location request, with the same checks.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long interval = 3600000L;
    private long fastestInterval = (long) (3600000L / 6.0);
    private boolean explicitFastestInterval;
    private float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    private static void checkInterval(long millis) {
        if (millis < 0L) {
            throw new IllegalArgumentException("invalid interval: " + millis);
        }
    }

    /** Without an explicit fastest interval, that one follows at a sixth of this one. */
    public LocationRequest setInterval(long millis) {
        checkInterval(millis);
        interval = millis;
        if (!explicitFastestInterval) {
            fastestInterval = (long) (interval / 6.0);
        }
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        checkInterval(millis);
        explicitFastestInterval = true;
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        if (meters < 0.0f) {
            throw new IllegalArgumentException("invalid displacement: " + meters);
        }
        smallestDisplacement = meters;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }

    public int getPriority() {
        return priority;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
