/*
 * Sets up the MoPub SDK once per process, tracked by static flags. initialize() runs the callback
 * straight away when already initialized or on Android versions below Jelly Bean. Otherwise it
 * posts to the main thread, which starts MoPub.initializeSdk once and posts the callback back to
 * the caller's thread. The callback is posted as soon as the initializeSdk call returns, without
 * waiting for the SDK to finish; completion is marked by initialized and a broadcast.
 * syncConsent() pushes the stored GDPR choice into MoPub's PersonalInfoManager.
 */
package com.priledor.style.picscollage;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentData;
import com.mopub.common.privacy.PersonalInfoManager;

public class MopubInitializer {

    /**
     * Both flags are written on the main thread. initialized is also read on the caller's thread
     * at the start of initialize().
     */
    private static boolean initialized;
    private static boolean initializing;

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void initialize(final String adUnitId, final Application application, final Runnable callback) {
        if (initialized) {
            if (callback != null) {
                callback.run();
            }

            return;
        }

        boolean acbSDKEnable = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            AdLog.logError("Failed to Create Ad, The Android version wasn't supported! Mopub support version is " + Build.VERSION_CODES.JELLY_BEAN);
            acbSDKEnable = false;
        }
        if (!acbSDKEnable) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // 当前线程的 Handler
        final Handler callbackHandler = new Handler();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because initialization may have finished between the post and this
                // run.
                if (initialized) {
                    if (callback != null) {
                        callbackHandler.post(callback);
                    }

                    return;
                }

                // A call made while initialization is in progress skips initializeSdk but still
                // gets its callback below.
                if (!initializing) {
                    String log;

                    // An empty id starts nothing and leaves both flags false, so a later call with
                    // a valid id can still initialize.
                    boolean isIdValid = !TextUtils.isEmpty(adUnitId);

                    if (isIdValid) {
                        AdLog.logDebugWithTag("MopubCommonUtils", "MobileAds initialize");

                        SdkConfiguration config = new SdkConfiguration.Builder(adUnitId).build();

                        initializing = true;

                        long start = System.currentTimeMillis();

                        MoPub.initializeSdk(application.getApplicationContext(), config, new SdkInitializationListener() {
                            @Override
                            public void onInitializationFinished() {
                                AdSdkManager.SingletonHolder.getInstance();
                                // syncConsent posts its work, so consent is applied on a later
                                // main-loop turn, after the flags below are set.
                                syncConsent();

                                initialized = true;
                                initializing = false;

                                // This broadcast is the only completion signal, because the
                                // callback may already have run.
                                BroadcastRegistry2.sendBroadcast("net.vallara.ads.adadapter.MOPUB_INITIALIZESDK_FINISH");

                                PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
                                // Maps the GDPR state to a log level: 4 when gdprApplies() is
                                // true, 5 when false, and 6 when the manager or its answer is
                                // null.
                                int logLevel = personalInfoManager != null && personalInfoManager.gdprApplies() != null
                                        ? personalInfoManager.gdprApplies() ? 4 : 5 : 6;

                                AdAdapterManager.getInstance().setLogLevel(logLevel);
                            }
                        });

                        // Measures only the initializeSdk call itself, not the time until
                        // onInitializationFinished.
                        log = "initialize use time:" + (System.currentTimeMillis() - start);
                    } else {
                        log = "adUnitId is empty";
                    }

                    AdLog.logDebugWithTag("MopubCommonUtils", log);

                } else {
                    AdLog.logDebugWithTag("MopubCommonUtils", "sdkIsInit Now");
                }


                // Posted in each branch, whether initialization was started, skipped or already
                // running.
                if (callback != null) {
                    callbackHandler.post(callback);
                }
            }
        });
    }

    /**
     * Does nothing until MoPub reports it is initialized. When GDPR applies, it grants consent
     * only if getGdprGranted() returns 1 and revokes it for any other value, such as 0. When GDPR
     * does not apply or is unknown, consent is left unchanged and the method only logs.
     */
    public static void syncConsent() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!MoPub.isSdkInitialized()) {
                    AdLog.logDebugWithTag("MopubCommonUtils", "Mopub is not initialized!!!");
                    return;
                }

                PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();

                if (personalInfoManager != null) {
                    if (personalInfoManager.gdprApplies() != null && personalInfoManager.gdprApplies()) {
                        boolean isVIP = AdSdkManager.SingletonHolder.getInstance().getGdprGranted() == 1;
                        if (isVIP) {
                            personalInfoManager.grantConsent();
                        } else {
                            personalInfoManager.revokeConsent();
                        }
                    }

                    ConsentData consentData = personalInfoManager.getConsentData();

                    String isCollect = "Mopub is collect " + MoPub.canCollectPersonalInformation();
                    AdLog.logDebugWithTag("MopubCommonUtils", isCollect);

                    AdLog.logDebugWithTag("MopubCommonUtils", consentData.getCurrentPrivacyPolicyLink());
                    AdLog.logDebugWithTag("MopubCommonUtils", consentData.getCurrentVendorListLink());
                } else {
                    AdLog.logDebugWithTag("MopubCommonUtils", "PersonalInfoManager is empty");
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
