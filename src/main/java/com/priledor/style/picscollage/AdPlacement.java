/*
 * Loads ads for one placement id and hands them to the caller as ClickableAd items. startLoad
 * wraps a LoadListener in an AdLoaderListener, converts each loaded AdObject with adaptItem using
 * the placement's AdConfig2, and forwards errors unchanged. The controller behind the placement is
 * resolved lazily through AcbAdsManager the first time getSource is called.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类用于广告位的控制
 * <p>
 * Such as , to load ads，to show ads controlled by it.
 */
public final class AdPlacement extends AdLoader2 {


    /**
     * @param placement 广告位id
     */
    public AdPlacement(String placement) {
        super(placement);
    }

    public final void startLoad(final LoadListener listener) {
        startLoad(new AdLoaderListener() {
            @Override
            public void onLoadFailed(AdError2 error) {
                listener.onError(error);
            }

            @Override
            public void onAdsLoaded(List<AdObject> advertises) {
                // Null entries are skipped, but an item of an unrecognized type still adds a null
                // from adaptItem, so listeners should allow null items.
                List<ClickableAd> items = new ArrayList<>();
                for (AdObject advertise : advertises) {
                    if (advertise != null) {
                        ClickableAd item = adaptItem(advertise, (AdConfig2) getSource().config);
                        items.add(item);
                    }
                }
                listener.onAdsLoaded(items);
            }
        });
    }

    /**
     * 订阅该类的更新
     */
    public interface LoadListener {
        void onAdsLoaded(List<ClickableAd> items);

        void onError(AdError2 error);
    }

    /**
     * 将广告与平台返回的对象转换成统一的ClickableAd对象
     *
     * @param advertise 展示给用户的广告对象
     * @param config    广告位对应的配置
     * @return 具备通用行为的ClickableAd
     */
    static ClickableAd adaptItem(AdObject advertise, AdConfig2 config) {
        // Objects that already implement ClickableAd pass through as they are; NativeAdBase2
        // objects are wrapped together with the config; any other type gives null.
        if (advertise == null) {
            return null;
        }

        if (advertise instanceof ClickableAd) {
            return (ClickableAd) advertise;
        } else if (advertise instanceof NativeAdBase2) {
            return new AdItemWrapper((NativeAdBase2) advertise, config);
        }
        return null;
    }

    @Override
    public final AdPlacementController getSource() {
        // The controller is cached in the inherited source field after the first lookup, using the
        // inherited context and placement id.
        if (source == null) {
            source = AcbAdsManager.getInstance().getPlacement(context, placement);
        }
        return source;
    }
}
