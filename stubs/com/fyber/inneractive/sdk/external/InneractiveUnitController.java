// Stand-in for the Fyber Marketplace (Inneractive) SDK (com.fyber.inneractive.sdk.external), which
// is not served here. A request has no ad server: it fails with NO_FILL on the main thread, or
// fills with a test ad when the system property "standin.ads.fill" is "true".
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    InneractiveAdSpot adSpot;
}
