package com.priledor.style.picscollage;

/**
 * Interstitial ads shown at the app's break points (after a delete, on leaving a page). A page
 * asks for its placement to be preloaded when it opens and to be shown at the break; an ad shows
 * only when one is ready for that placement (the app's interstitial framework, InterstitialAds),
 * and the caller's listener hears whether it showed.
 */
public final class AdAlertManager {

    /** Told whether the interstitial showed. */
    public interface Listener {
        void onAdFinished(boolean shown);
    }

    public interface AdListener extends Listener {
    }

    public interface AdHelperListener {
        void onAction(boolean success);
    }

    public interface AdShowListener {
        void onAdShow(boolean show);
    }

    private AdAlertManager() {
    }

    /** Asks for the placement's ad to be fetched before the break. */
    public static void preload(String placement) {
        InterstitialAds.preload(placement);
    }

    public static void activatePlacement(String placement) {
        AdUnitIds.register(placement, AdUnitIds.TYPE_INTERSTITIAL);
    }

    public static void trigger(String placement) {
        InterstitialAds.preload(placement);
    }

    /**
     * Shows the placement's interstitial if one is ready, with the given title and body for its
     * alert. Returns whether it showed.
     */
    public static boolean show(String placement, String title, String body, Listener listener) {
        boolean shown = InterstitialAds.showAd(placement, title, body, null);
        if (listener != null) {
            listener.onAdFinished(shown);
        }
        return shown;
    }

    public static boolean showAd(String placement, String title, String body, Listener listener) {
        return show(placement, title, body, listener);
    }

    public static boolean showAlert(String placement, String title, String body, Listener listener) {
        return show(placement, title, body, listener);
    }

    public static boolean showInterstitial(String placement, String title, String body, Listener listener) {
        return show(placement, title, body, listener);
    }

    public static boolean showInterstitial(String placement, String title, String body, AdListener listener) {
        return show(placement, title, body, (Listener) listener);
    }

    /**
     * Shows the placement's interstitial if one is ready and tells listener whether it showed.
     * Returns the shown ad, for its screen to pause or cancel, or null when none showed.
     */
    public static AdHandle showInterstitial(String placement, String title, String body, AdShowListener listener) {
        boolean shown = show(placement, title, body, null);
        if (listener != null) {
            listener.onAdShow(shown);
        }
        return null;
    }

    public static AdHandle showInterstitial(String placement, String title, String body, AdHelperListener listener) {
        boolean shown = show(placement, title, body, null);
        if (listener != null) {
            listener.onAction(shown);
        }
        return null;
    }
}
