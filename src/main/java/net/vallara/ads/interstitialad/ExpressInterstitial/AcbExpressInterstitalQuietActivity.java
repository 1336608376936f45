package net.vallara.ads.interstitialad.ExpressInterstitial;

/**
 * The quiet variant of the express interstitial screen (opened through BackgroundActivity); the
 * manifest keeps it out of the recent tasks.
 */
public class AcbExpressInterstitalQuietActivity extends AcbExpressInterstitialActivity {
}
