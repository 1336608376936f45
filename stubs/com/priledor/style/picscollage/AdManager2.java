// Stand-in for the display.io SDK's controller (io.display.sdk.Controller), which is not served
// here; the app names it AdManager2. A load has no ad server to reach: the listener hears onNoAds
// on the main thread, or onAdReady when the system property "standin.ads.fill" is "true". A ready
// ad shows once (onAdShown) and closes when the user dismisses it (close()).
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AdManager2 {
    private static final AdManager2 INSTANCE = new AdManager2();

    public Context context;
    public DeviceInfo deviceInfo;
    public DisplayioListener eventListener;
    private String appId;
    private ConsentState consent;
    private final Set<String> ready = new HashSet<>();
    private final Set<String> enabled = new HashSet<>();
    private String showing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AdManager2 getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.deviceInfo = new DeviceInfo(this.context);
        if (eventListener != null) {
            eventListener.onInit();
        }
    }

    public void setConsent(ConsentState state, String consentString, long timestamp) {
        consent = state;
    }

    public void updateConsent(ConsentState state, String consentString, long timestamp) {
        consent = state;
    }

    public void loadAd(final String placementId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean filled = appId != null && Boolean.getBoolean("standin.ads.fill");
                if (filled) {
                    ready.add(placementId);
                    enabled.add(placementId);
                }
                if (eventListener == null) {
                    return;
                }
                if (filled) {
                    eventListener.onAdReady(placementId);
                } else {
                    eventListener.onNoAds(placementId);
                }
            }
        });
    }

    public boolean isAdReady(String placementId) {
        return ready.contains(placementId);
    }

    public boolean isAdEnabled(String adId) {
        return enabled.contains(adId);
    }

    public void showAd(Context context, String placementId) {
        if (!ready.remove(placementId)) {
            if (eventListener != null) {
                eventListener.onAdFailedToShow(placementId);
            }
            return;
        }
        showing = placementId;
        if (eventListener != null) {
            eventListener.onAdShown(placementId);
        }
    }

    /** The user dismisses the shown ad. */
    public void close() {
        String placement = showing;
        showing = null;
        if (placement != null && eventListener != null) {
            eventListener.onAdClose(placement);
        }
    }

    public void notifyEvent(String event, String placementId) {
        if (eventListener != null && "onAdClick".equals(event)) {
            eventListener.onAdClick(placementId);
        }
    }

    public void logError(String message, String details, Object extra) {
        Log.e("io.display.sdk", message + " " + details + " " + extra);
    }

    public static final class DeviceInfo {
        public final Map<String, Object> displayInfo = new HashMap<>();
        private final int screenHeight;

        DeviceInfo(Context context) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            displayInfo.put("w", metrics.widthPixels);
            displayInfo.put("h", metrics.heightPixels);
            screenHeight = metrics.heightPixels;
        }

        public int getScreenHeight() {
            return screenHeight;
        }
    }
}
