package net.vallara.ads.interstitialad.NativeInterstitial;

/**
 * The quiet variant of the native interstitial screen (opened through BackgroundActivity); the
 * manifest keeps it out of the recent tasks.
 */
public class AcbNativeInterstitalQuietActivity extends AcbNativeInterstitialActivity {
}
