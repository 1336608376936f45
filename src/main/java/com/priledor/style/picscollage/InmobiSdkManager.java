package com.priledor.style.picscollage;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.inmobi.ads.InMobiBanner;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide manager of InMobi banners, one per placement id. SDK events map onto manager calls
 * as for display.io: loaded to finishLoading, load failure to failLoading, click to notifyLoaded.
 */
public final class InmobiSdkManager extends SingleInstanceAdapterManager {
    private static InmobiSdkManager instance;

    private Context context;
    private final Map<String, InMobiBanner> banners = new HashMap<>();

    public static synchronized InmobiSdkManager getInstance() {
        if (instance == null) {
            instance = new InmobiSdkManager();
        }
        return instance;
    }

    @Override
    protected final void onInitialize(Application application, final Handler handler, final Runnable callback) {
        context = application.getApplicationContext();
        InmobiInitializer.initialize(application, null, null);
        if (InmobiInitializer.isInitialized()) {
            markInitialized(handler, callback);
        } else {
            markInitializeFailed(handler, callback);
        }
    }

    @Override
    protected final void beginLoading(final String placementId, AdapterFactory factory) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                long id;
                try {
                    id = Long.parseLong(placementId);
                } catch (NumberFormatException e) {
                    failLoading(placementId, AdErrors.ofSdkMessage("InmobiBanner", "placement is not a number"));
                    return;
                }
                InMobiBanner banner = new InMobiBanner(context, id);
                banner.setListener(new InMobiBanner.BannerAdListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiBanner ad) {
                        finishLoading(placementId);
                    }

                    @Override
                    public void onAdLoadFailed(InMobiBanner ad, String message) {
                        failLoading(placementId, AdErrors.ofSdkMessage("InmobiBanner", message));
                    }

                    @Override
                    public void onAdClicked(InMobiBanner ad) {
                        notifyLoaded(placementId);
                    }
                });
                banners.put(placementId, banner);
                banner.load();
            }
        });
    }

    /** The banner of the placement, once loaded; null otherwise. */
    final InMobiBanner getBanner(String placementId) {
        return banners.get(placementId);
    }

    @Override
    protected final void releaseAdapter(String placementId) {
        // A banner shows through its view; nothing to start here.
    }

    @Override
    protected final void destroyAdapter(String placementId) {
        InMobiBanner banner = banners.remove(placementId);
        if (banner != null) {
            banner.destroy();
        }
    }
}
