package net.vallara.ads.adadapter.DfpBannerAdapter;

import com.google.android.gms.ads.AdListener;
import com.priledor.style.picscollage.AdAdapter;

/**
 * Hands the banner's load result to its adapter on the main thread: the loaded view as a banner
 * ad, or the SDK's error code.
 */
final class DfpBannerAdListener extends AdListener {
    final DfpBannerLoadTask loadTask;

    DfpBannerAdListener(DfpBannerLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onAdLoaded() {
        AdAdapter.mainHandler.post(new DfpBannerSuccessTask(this));
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        AdAdapter.mainHandler.post(new DfpBannerFailTask(this, errorCode));
    }
}
