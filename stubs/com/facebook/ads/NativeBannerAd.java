// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, AdIconView iconView) {
        register(view, null);
    }

    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickViews) {
        register(view, clickViews);
    }
}
