/*
 * Starts the Google Mobile Ads SDK once per process and tells the ad layer whether ads may be
 * served. initialize runs the SDK start on a caller-supplied background handler, takes the app id
 * from remote config, and posts onFinished to a handler bound to the calling thread. The
 * initialized flag is shared by both methods and the background task. It is volatile so that the
 * background write is visible to later callers on other threads.
 */
package com.priledor.style.picscollage;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

public final class GoogleAdCommon {

    /**
     * True when the brand matches, or when the manufacturer matches and the brand is not "Google";
     * for example, brand "Google" with a matching manufacturer gives false.
     */
    public static final boolean isHuaweiDevice = "Huawei".equalsIgnoreCase(Build.BRAND)
            || !"Google".equalsIgnoreCase(Build.BRAND) && "Huawei".equalsIgnoreCase(Build.MANUFACTURER);
    private static volatile boolean initialized;
    private static volatile boolean muted = false;

    /**
     * When ads are allowed, or on a device not flagged by isHuaweiDevice, the answer is whether
     * initialization finished. Only a flagged device with ads disallowed gets true without
     * initialization, which matches the early exit in initialize for the same case.
     */
    public static synchronized boolean canShowAds() {
        if (AdSdkManager.SingletonHolder.getInstance().isAdAllowed() || !isHuaweiDevice) {
            return initialized;
        } else {
            return true;
        }
    }

    public synchronized static void initialize(final Application application, final Runnable onFinished, final android.os.Handler backgroundLooperHandler) {
        // On this early path onFinished runs synchronously on the caller's thread, whereas the
        // background path posts it.
        if (initialized || (!AdSdkManager.SingletonHolder.getInstance().isAdAllowed() && isHuaweiDevice)) {
            if (onFinished != null) {
                onFinished.run();
            }
            return;
        }

        // new Handler() binds to the calling thread's looper, so initialize must be called on a
        // thread that has one, and onFinished later runs on that thread.
        final android.os.Handler mainHandler = new android.os.Handler();
        backgroundLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rechecked because two initialize calls can both post before either task runs;
                // the later task then only posts its callback.
                if (initialized) {
                    if (onFinished != null) {
                        mainHandler.post(onFinished);
                    }
                    return;
                }

                // Take the app id from the first AdMob adapter config that has one
                String appId = RemoteConfig2.getString("", new String[] {"adAdapter", "admobnative", "appid"});
                if (TextUtils.isEmpty(appId)) {
                    appId = RemoteConfig2.getString("", new String[]{"adAdapter", "admobbanner", "appid"});
                }
                if (TextUtils.isEmpty(appId)) {
                    appId = RemoteConfig2.getString("", new String[]{"adAdapter", "admobinterstitial", "appid"});
                }
                if (TextUtils.isEmpty(appId)) {
                    appId = RemoteConfig2.getString("", new String[]{"adAdapter", "admobrewardedvideo", "appid"});
                }

                // When none of the four keys yields an id, the class is marked initialized without
                // starting the SDK, so canShowAds returns true and later calls skip the lookup.
                if (TextUtils.isEmpty(appId)) {
                    initialized = true;
                } else {
                    try {
                        AdLog.logDebugWithTag("GoogleAdCommon", "MobileAds initialize");
                        long beginTime = System.currentTimeMillis();
                        MobileAds.initialize(application.getApplicationContext(), appId);
                        long endTime = System.currentTimeMillis();
                        AdLog.logDebugWithTag("GoogleAdCommon", "initialize use time:" + (endTime - beginTime));
                        // The flag is set only after MobileAds.initialize returns. If anything in
                        // the try throws before this point, initialized stays false and a later
                        // call tries again.
                        initialized = true;
                        MobileAds.setAppMuted(muted);
                        // Muted maps to volume 0, otherwise to full volume 1.0.
                        MobileAds.setAppVolume(muted ? 0f : 1.0f);
                    } catch (Throwable e) {
                        AdLog.logInfoWithTag("GoogleAdCommon", "init exception:  " + Log.getStackTraceString(e));
                    }
                }
                // onFinished is posted whether initialization succeeded, failed or was skipped for
                // lack of an app id.
                if (onFinished != null) {
                    mainHandler.post(onFinished);
                }
            }
        });
    }

}
