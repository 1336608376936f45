/*
 * Runnable that completes a banner load by handing the adapter's PublisherAdView to the caller as
 * an AdmobBannerAd.
 */
package net.vallara.ads.adadapter.DfpBannerAdapter;

import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdmobBannerAd;
import com.priledor.style.picscollage.AdObject;

import java.util.ArrayList;
import java.util.List;

final class DfpBannerSuccessTask implements Runnable {
    final DfpBannerAdListener listener;

    DfpBannerSuccessTask(DfpBannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // A null view means it was already cleared, as cancel does, so the load is reported as
        // failed with code 0 instead.
        if (listener.loadTask.adapter.publisherAdView != null) {
            List<AdObject> adObjects = new ArrayList<>();
            AdmobBannerAd admobBannerAd = new AdmobBannerAd(listener.loadTask.adapter.config, listener.loadTask.adapter.publisherAdView);
            adObjects.add(admobBannerAd);
            // The field is cleared before notifying, so a later cancel cannot destroy the view now
            // owned by the AdmobBannerAd.
            listener.loadTask.adapter.publisherAdView = null;
            listener.loadTask.adapter.notifyFinished(adObjects);
        } else {
            listener.loadTask.adapter.notifyFailed(AdErrors.create(0, "Already cancelled, PublisherAdView is null"));
        }
    }
}
