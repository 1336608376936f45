// Stand-in for the Fyber Marketplace (Inneractive) SDK (com.fyber.inneractive.sdk.external), which
// is not served here. A request has no ad server: it fails with NO_FILL on the main thread, or
// fills with a test ad when the system property "standin.ads.fill" is "true".
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListener {
    void onAdImpression(InneractiveAdSpot adSpot);

    void onAdClicked(InneractiveAdSpot adSpot);

    void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot);

    void onAdWillOpenExternalApp(InneractiveAdSpot adSpot);

    void onAdExpanded(InneractiveAdSpot adSpot);

    void onAdResized(InneractiveAdSpot adSpot);

    void onAdCollapsed(InneractiveAdSpot adSpot);
}
