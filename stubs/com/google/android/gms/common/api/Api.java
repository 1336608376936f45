// Stand-in for Google Play services' Api (play-services-base), which is not served here: names an
// API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
