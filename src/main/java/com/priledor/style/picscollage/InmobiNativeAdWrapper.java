package com.priledor.style.picscollage;

import android.view.View;

import java.util.List;

/**
 * An InMobi native ad as the framework's native ad: its texts come from the SDK ad, a tap on a
 * clickable view is reported to the SDK, and the SDK's click comes back as the ad's click.
 */
public final class InmobiNativeAdWrapper extends NativeAdBase2 {
    private InmobiNativeAd ad;

    public InmobiNativeAdWrapper(AdRequestConfig config, InmobiNativeAd ad) {
        super(config);
        this.ad = ad;
    }

    public final void notifyImpression() {
        AdLog.logDebugWithTag("InmobiNativeAdWrapper", "impression");
    }

    public final void notifyClicked() {
        onAdClicked2();
    }

    @Override
    protected boolean canShowIn(NativeAdContainer container) {
        return container.getAdTitleView() != null;
    }

    @Override
    protected void onRegisterView(View view, List<View> clickableViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad != null) {
                    ad.reportAdClickAndOpenLandingPage();
                }
            }
        };
        if (clickableViews == null || clickableViews.isEmpty()) {
            view.setOnClickListener(click);
        } else {
            for (View clickable : clickableViews) {
                clickable.setOnClickListener(click);
            }
        }
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    protected void destroy() {
        super.destroy();
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public String getTitle() {
        return ad == null ? null : ad.getAdTitle();
    }

    @Override
    public String getSubtitle() {
        return ad == null ? null : ad.getAdDescription();
    }

    @Override
    public String getBodyText() {
        return ad == null ? null : ad.getAdDescription();
    }

    @Override
    public String getIconText() {
        return ad == null ? null : ad.getAdIconUrl();
    }

    @Override
    public String getPrimaryText() {
        return null;
    }

    @Override
    public String getActionText() {
        return ad == null ? null : ad.getAdCtaText();
    }

    @Override
    public String getDisplayName() {
        return "";
    }
}
