// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView) {
        register(view, null);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView iconView, List<View> clickViews) {
        register(view, clickViews);
    }
}
