package com.priledor.style.picscollage;

import android.app.Activity;

import java.util.List;

/**
 * The screens' interstitials by placement name: preload keeps one ready, show puts a ready one on
 * screen (false when none is ready), load fetches one now and shows it as soon as it arrives. The
 * title and subtitle reach the ad as its event texts.
 */
public final class InterstitialAds {
    public interface LoadCallback {
        void onResult(boolean shown);
    }

    public interface OnClosedListener {
        void onClosed();
    }

    public interface Callback {
        void onAdShown();

        void onAdClosed();
    }

    private InterstitialAds() {
    }

    public static void preload(String placement) {
        AdUnitIds.preload(1, placement, AdUnitIds.TYPE_INTERSTITIAL);
    }

    public static boolean show(Activity activity, String placement, String title, String subtitle,
                               OnClosedListener closedListener) {
        return show(activity, placement, title, subtitle, closedListener, null);
    }

    public static boolean show(Activity activity, String placement, String title, String subtitle,
                               OnClosedListener closedListener, Callback callback) {
        List<AdBase> ads = AdUnitIds.getAds(placement, AdUnitIds.TYPE_INTERSTITIAL);
        if (ads.isEmpty()) {
            return false;
        }
        present(ads.get(0), title, subtitle, closedListener, callback);
        return true;
    }

    public static boolean showAd(String placement, String title, String subtitle, final Runnable onClosed) {
        return show(null, placement, title, subtitle, onClosed == null ? null : new OnClosedListener() {
            @Override
            public void onClosed() {
                onClosed.run();
            }
        }, null);
    }

    /**
     * Loads one interstitial of the placement and shows it when it arrives; the callback hears
     * whether one was shown. Cancelling (or pausing) the handle drops a load still running.
     */
    public static AdHandle load(String placement, final String title, final String subtitle, final LoadCallback callback) {
        final ThemeAdLoader loader = InterstitialAdManager.createRequest(placement);
        loader.startLoad(new ThemeAdLoader.ThemeAdListener() {
            @Override
            public void onError(AdError2 errorResult) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onLoaded(List<AdBase> list) {
                if (list == null || list.isEmpty()) {
                    return;
                }
                present(list.get(0), title, subtitle, null, null);
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
        return new AdHandle() {
            @Override
            public void pause() {
                loader.cancel();
            }

            @Override
            public void cancel() {
                loader.cancel();
            }
        };
    }

    private static void present(final AdBase ad, String title, String subtitle,
                                final OnClosedListener closedListener, final Callback callback) {
        ad.onEventStart(title);
        ad.onEventEnd(subtitle);
        ad.listener = new AdBase.AdEventListener() {
            @Override
            public void onShow() {
                if (callback != null) {
                    callback.onAdShown();
                }
            }

            @Override
            public void onShowFailed(AdError2 error) {
                closed();
            }

            @Override
            public void onClick() {
            }

            @Override
            public void onClose() {
                closed();
            }

            private void closed() {
                if (closedListener != null) {
                    closedListener.onClosed();
                }
                if (callback != null) {
                    callback.onAdClosed();
                }
                ad.release();
            }
        };
        ad.doShow();
    }
}
