package com.priledor.style.picscollage;

/**
 * Whether the user has turned analytics off: a GDPR user who declined consent.
 */
public final class AnalyticsState {
    private AnalyticsState() {
    }

    public static boolean isDisabled() {
        return GdprManager.getConsentState() == GdprManager.ConsentState.DECLINED;
    }
}
