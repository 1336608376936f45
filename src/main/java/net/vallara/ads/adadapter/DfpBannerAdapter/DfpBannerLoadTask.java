/*
 * Runnable posted by DfpBannerAdapter.startRequest that builds the PublisherAdView on the adapter,
 * gives it the unit id, the size and a DfpBannerAdListener holding this task, then starts the
 * load. The success and fail tasks reach the adapter back through this task's adapter field.
 */
package net.vallara.ads.adadapter.DfpBannerAdapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdSdkManager;
import com.priledor.style.picscollage.PreemptionAdConfig;

final class DfpBannerLoadTask implements Runnable {
    final DfpBannerAdapter adapter;

    DfpBannerLoadTask(DfpBannerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        try {
            // The view is stored on the adapter before loading, so cancel and DfpBannerSuccessTask
            // can find it.
            adapter.publisherAdView = new PublisherAdView(adapter.appContext);
            adapter.publisherAdView.setAdUnitId(adapter.config.ids[0]);
            PreemptionAdConfig config = (PreemptionAdConfig) adapter.config;
            // The banner width and height come from the adapter's PreemptionAdConfig.
            adapter.publisherAdView.setAdSizes(new AdSize(config.getSize().width, config.getSize().height));
            adapter.publisherAdView.setAdListener(new DfpBannerAdListener(this));

            // Create an ad request.
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            // npa=1 requests non-personalized ads when the ad manager does not allow them;
            // otherwise no extras bundle is added.
            if (!AdSdkManager.SingletonHolder.getInstance().isAdAllowed()) {
                Bundle bundle = new Bundle();
                bundle.putString("npa", "1");
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            }
            if (!TextUtils.isEmpty(adapter.config.contentUrl)) {
                builder.setContentUrl(adapter.config.contentUrl);
            }

            // In debug builds the second id, if present, is registered as a test device.
            if (AdLog.isDebuggable() && adapter.config.ids.length > 1) {
                String testID = adapter.config.ids[1];
                if (!TextUtils.isEmpty(testID)) {
                    builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(testID);
                }
            }
            PublisherAdView view = adapter.publisherAdView;
            PublisherAdRequest request = builder.build();
            view.loadAd(request);
        } catch (Throwable e) {
            // Any Throwable during setup or the start of the load becomes error code 9 carrying
            // the exception text.
            adapter.notifyFailed(AdErrors.create(9, e.toString()));
        }
    }
}
