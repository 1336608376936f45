/*
 * Native ad adapter over a MoPub NativeAd. It uses the StaticNativeAd behind it when the base ad
 * has that type. Otherwise every getter returns null and bindViews does nothing beyond the
 * superclass. bindViews prepares the container's content view and, when the layout has an
 * ad-choice slot, adds a 15 dp privacy icon there. onDestroyView clears what bindViews prepared,
 * and destroy releases both MoPub objects after the base teardown. Clicks reach onAdClicked2().
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;

import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

public final class MopubNativeAd extends NativeAdBase2 {
    private NativeAd nativeAd;
    private StaticNativeAd staticAd;
    private Context context;

    private View contentView;

    public MopubNativeAd(AdRequestConfig config, Context context, NativeAd nativeAd) {
        super(config);
        this.context = context;
        this.nativeAd = nativeAd;

        BaseNativeAd baseNativeAd = nativeAd == null ? null : nativeAd.getBaseNativeAd();
        // staticAd is null when nativeAd is null or its base ad is another BaseNativeAd subtype.
        this.staticAd = baseNativeAd instanceof StaticNativeAd ? (StaticNativeAd) baseNativeAd : null;

        this.nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {

            }

            @Override
            public void onClick(View view) {
                AdLog.logInfoWithTag("AcbMopubNativeAd", "onAdClick");
                onAdClicked2();
            }
        });
    }

    @Override
    public void onRegisterView(View view, List<View> clickableViews) {

    }

    @Override
    public void bindViews(NativeAdContainer container) {
        super.bindViews(container);

        // released comes from the superclass; a released or non-static ad binds nothing here.
        if (released || staticAd == null) {
            return;
        }

        // contentView is stored only after prepare, so onDestroyView clears exactly the view that
        // was prepared.
        staticAd.prepare(container.getContentView());
        this.contentView = container.getContentView();

        if (container.getAdChoiceView() != null) {
            ImageView privacyImageView = new ImageView(container.getContext());

            String privacyImageUrl = staticAd.getPrivacyInformationIconImageUrl();
            String privacyIconClickThroughUrl = staticAd.getPrivacyInformationIconClickThroughUrl();

            // An empty or null URL falls back to the privacy icon drawable bundled with MoPub.
            if (TextUtils.isEmpty(privacyImageUrl)) {
                privacyImageView.setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(container
                        .getContext()));
            } else {
                NativeImageHelper.loadImageView(privacyImageUrl, privacyImageView);
            }

            // A null click-through URL leaves the icon without a click listener.
            if (privacyIconClickThroughUrl != null) {
                privacyImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The URL is handed to MoPub's UrlHandler, limited to the listed actions.
                        new UrlHandler.Builder().withSupportedUrlActions(UrlAction.IGNORE_ABOUT_SCHEME, UrlAction
                                .OPEN_NATIVE_BROWSER, UrlAction.OPEN_IN_APP_BROWSER, UrlAction.HANDLE_SHARE_TWEET, UrlAction
                                .FOLLOW_DEEP_LINK_WITH_FALLBACK, UrlAction.FOLLOW_DEEP_LINK).build().handleUrl
                                (container.getContext(), privacyIconClickThroughUrl);
                    }
                });
            }

            container.getAdChoiceView().setVisibility(View.VISIBLE);
            // 15 dp in pixels: at density 3.0 the icon is 45 px square.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, container.getContext()
                    .getResources().getDisplayMetrics());
            container.getAdChoiceView().addView(privacyImageView, size, size);
        }
    }

    /**
     * Requires the ad-choice, corner and title views plus at least one of the icon or primary
     * views. For example, a null icon with a primary view present passes, but both null fails.
     */
    @Override
    public boolean canShowIn(NativeAdContainer container) {
        AcbNativeAdIconView iconView = container.getAdIconView();
        AcbNativeAdPrimaryView primaryView = container.getAdPrimaryView();
        ViewGroup adChoiceView = container.getAdChoiceView();
        View callToActionView = container.getAdCornerView();
        View titleView = container.getAdTitleView();

        return adChoiceView != null && callToActionView != null && titleView != null && (iconView != null || primaryView != null);
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public String getTitle() {
        if (staticAd == null) {
            return null;
        }
        return staticAd.getTitle();
    }

    @Override
    public String getSubtitle() {
        if (staticAd == null) {
            return null;
        }
        return staticAd.getText();
    }

    @Override
    public String getIconText() {
        if (staticAd == null) {
            return null;
        }
        // Returns the icon image URL, not text.
        return staticAd.getIconImageUrl();
    }

    @Override
    public String getPrimaryText() {
        if (staticAd == null) {
            return null;
        }
        // Returns the main image URL.
        return staticAd.getMainImageUrl();
    }

    @Override
    public String getActionText() {
        if (staticAd == null) {
            return null;
        }
        return staticAd.getCallToAction();
    }

    @Override
    public String getBodyText() {
        return null;
    }

    /**
     * contentView is set only when staticAd was non-null, so staticAd can be dereferenced here.
     * The null check also makes a second call a no-op.
     */
    @Override
    public void onDestroyView() {
        if (contentView != null) {
            staticAd.clear(contentView);
            staticAd.setNativeEventListener(null);
            contentView = null;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        nativeAd.destroy();
        if (staticAd != null) {
            staticAd.destroy();
        }
    }

    @Override
    public boolean isInvalid() {
        return true;
    }
}
