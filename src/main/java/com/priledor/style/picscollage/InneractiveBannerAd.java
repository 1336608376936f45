/*
 * Banner ad over an Inneractive ad spot whose selected unit controller is used as an
 * InneractiveAdViewUnitController. The constructor forwards only click events, to handleClick().
 * createView inflates R.layout.item_inneractive_ad, sizes it for PreemptionAdConfig requests and
 * binds the controller to it. destroy() posts an unbind and the spot's release to the main thread,
 * and calls super.destroy() immediately. Because the post is queued, the base teardown runs before
 * the spot and container are released.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;

public final class InneractiveBannerAd extends ClickableAd {
    private InneractiveAdSpot spot;
    private ViewGroup adContainer;

    public InneractiveBannerAd(final AdRequestConfig config, final InneractiveAdSpot spot) {
        super(config);
        this.spot = spot;

        // 设置内部广告 View 的事件回调接口
        ((InneractiveAdViewUnitController) spot.getSelectedUnitController()).setEventsListener(new InneractiveAdViewEventsListener() {
            @Override
            public void onAdImpression(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdClicked(InneractiveAdSpot inneractiveAdSpot) {
                // 点击事件回调
                handleClick();
            }

            @Override
            public void onAdWillOpenExternalApp(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdExpanded(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdResized(InneractiveAdSpot inneractiveAdSpot) {
            }

            @Override
            public void onAdCollapsed(InneractiveAdSpot inneractiveAdSpot) {
            }
        });
    }

    @Override
    public View createView(Context context) {
        // Returns null while the spot is not ready, so callers must handle a missing view.
        if (spot.isReady()) {
            InneractiveAdViewUnitController unitController = (InneractiveAdViewUnitController) spot.getSelectedUnitController();
            // 绑定广告 View
            adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_inneractive_ad, null);

            AdRequestConfig adRequestConfig = getConfig();
            
            if (adRequestConfig instanceof PreemptionAdConfig) {
                PreemptionAdConfig adConfig = (PreemptionAdConfig) adRequestConfig;
                
                // Converts dp to pixels: a 320x50 size at density 2.0 becomes 640x100.
                float density = context.getResources().getDisplayMetrics().density;
                int width = (int) (adConfig.getSize().width * density);
                int height = (int) (adConfig.getSize().height * density);
                
                // A zero or negative dimension leaves the container without explicit params.
                if (width > 0 && height > 0) {
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                    adContainer.setLayoutParams(layoutParams);
                }
            }
            
            unitController.bindView(adContainer);

            return adContainer;
        }

        return null;
    }

    @Override
    public void destroy() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (spot != null) {
                    ((InneractiveAdViewUnitController) spot.getSelectedUnitController()).unbindView(adContainer);
                    spot.destroy();
                    spot = null;
                }

                if (adContainer != null) {
                    // Detaching from the parent drops the view hierarchy's reference to the
                    // container.
                    if (adContainer.getParent() instanceof ViewGroup) {
                        ((ViewGroup) (adContainer.getParent())).removeView(adContainer);
                    }
                    adContainer = null;
                }
            }
        });

        super.destroy();
    }
}
