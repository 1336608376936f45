// Stand-in for Facebook Audience Network (com.facebook.ads), which is not served here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class NativeAdBase extends AdBase {
    public enum MediaCacheFlag {
        NONE, ALL
    }

    private View registeredView;

    NativeAdBase(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }

    public String getAdvertiserName() {
        return loaded ? "Test Ad" : null;
    }

    public String getAdBodyText() {
        return loaded ? "This is a test ad." : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install Now" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "" : null;
    }

    void register(final View view, List<View> clickViews) {
        registeredView = view;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAdBase.this);
                }
            }
        };
        if (clickViews == null) {
            view.setOnClickListener(click);
        } else {
            for (View v : clickViews) {
                v.setOnClickListener(click);
            }
        }
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }
}
