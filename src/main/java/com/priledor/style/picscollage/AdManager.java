package com.priledor.style.picscollage;

/**
 * The app-wide ad state. isPremium (and isAdFree) tell whether the user paid to go without ads: it
 * is false until a completed ad-free purchase sets it, and the billing service here always answers
 * unpaid. enabled is set once the ad SDK is started; active and flag mark that the home-entry and
 * the horoscope-entry interstitials were shown, so each shows once a run.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public boolean enabled;
    public boolean active;
    public boolean flag;
    boolean premium;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isAdFree() {
        return isPremium();
    }

    /** True once the home-entry interstitial was shown this run. */
    public boolean shouldShow() {
        return active;
    }

    /** True while the ad SDK is not started yet. */
    public boolean isAdLoading() {
        return !enabled;
    }
}
