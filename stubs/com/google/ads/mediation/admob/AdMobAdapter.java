// Stand-in for the AdMob mediation adapter class (com.google.android.gms:play-services-ads), which
// is not served here; requests name it as the key of their AdMob network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
