/*
 * Base for ads that render a View and react to clicks. handleClick logs one ad_click event for
 * vendors whose lowercased name ends in express or banner, using the inherited loaded flag to mark
 * it as done. It then hands the click to the listener on the main thread.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ClickableAd extends AdObject {
    public ClickableAd.ClickListener clickListener;

    public ClickableAd(AdRequestConfig baseConfig) {
        super(baseConfig);
    }

    public abstract View createView(Context context);

    @Override
    protected void destroy() {
        super.destroy();
        clickListener = null;
    }

    /**
     * Requires the config to be a PreemptionAdConfig; any other type throws ClassCastException.
     */
    public final PreemptionAdConfig.AdSize2 getAdSize() {
        return ((PreemptionAdConfig)config).getSize();
    }

    public final void handleClick() {
        // Locale.ENGLISH keeps lowercasing independent of the device locale, so the suffix checks
        // below match the same way on every device.
        String vendor = this.getVendor().name.toLowerCase(Locale.ENGLISH);
        // Express and banner clicks are only reported once
        if (!TextUtils.isEmpty(vendor) && (vendor.endsWith("express") || vendor.endsWith("banner")) && !loaded) {
            AdLog.logAd("AutopilotAdClick - ".concat(String.valueOf(vendor)));
            Map<String, String> map = new HashMap();
            map.put("placement_name", this.getConfig().placement);
            map.put("vendor", this.getConfig().setting.name);
            map.put("adtype", this.getConfig().listener.placementName);
            AdStatistics.putIdParams(map, this.getConfig().ids);
            AdStatistics.logEventRepeatedly("ad_click", map, 1);
            AnalyticsHub.instance.get().logEvent("ad_click", map, this.getInfoPayload());

            // A tracker failure is printed and swallowed, so it cannot stop the flag from being
            // set or the listener from being called below.
            try {
                EventTracker.logAdClick(EventTracker.AdType.BANNER, this.getVendor().name);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            loaded = true;
        }

        // The listener is checked again inside the runnable because destroy may null it between
        // posting and running.
        if (clickListener != null) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    if (clickListener != null) {
                        clickListener.onClick();
                    }

                }
            });
        }

    }

    @Override
    public boolean equals(Object other) {
        return this == other;
    }

    public interface ClickListener {
        void onClick();
    }
}
