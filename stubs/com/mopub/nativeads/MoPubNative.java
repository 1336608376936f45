// Stand-in for the MoPub SDK (com.mopub), which is not served here. There is no ad server: a
// request fails with NETWORK_NO_FILL on the main thread, or fills with a test ad when the system
// property "standin.ads.fill" is "true".
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Without a registered renderer no ad can be shown, so the request fails as invalid.
     */
    public void makeRequest(RequestParameters parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (renderer == null) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_INVALID_STATE);
                } else if (Boolean.getBoolean("standin.ads.fill")) {
                    listener.onNativeLoad(new NativeAd(new StaticNativeAd()));
                } else {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
