package com.priledor.style.picscollage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiBanner;

/**
 * An InMobi banner loaded by InmobiSdkManager under ids[0]. Its view is the SDK's banner; making
 * the view makes the ad the active one of its placement, so the banner's clicks reach it.
 */
public final class InmobiBannerAd extends ClickableAd implements SingleInstanceAdapterManager.Callback {
    public InmobiBannerAd(AdRequestConfig adRequestConfig) {
        super(adRequestConfig);
    }

    @Override
    public final View createView(Context context) {
        InMobiBanner banner = InmobiSdkManager.getInstance().getBanner(config.ids[0]);
        if (banner == null) {
            return null;
        }
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        InmobiSdkManager.getInstance().activateAdapter(config.ids[0], this);
        return banner;
    }

    @Override
    protected final void destroy() {
        InmobiSdkManager.getInstance().releaseCallback(config.ids[0], this);
        super.destroy();
    }

    @Override
    public final void onLoaded() {
        handleClick();
    }

    @Override
    public final void onLoadFailed(AdError2 error) {
    }

    @Override
    public final void onShown() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }
}
