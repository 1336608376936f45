// Stand-in for the InMobi SDK's request status (com.inmobi.ads.InMobiAdRequestStatus), which is
// not served here; the app names it InmobiRequestStatus.
package com.priledor.style.picscollage;

public final class InmobiRequestStatus {
    public static final int NETWORK_UNREACHABLE = 1;
    public static final int NO_FILL = 2;

    public final int statusCode;
    public final String message;

    public InmobiRequestStatus(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}
