/*
 * Starts the ad network adapters of the app and passes consent and log-level changes on to them.
 * init does its work once per process. It hooks the activity lifecycle so that the first created
 * Activity starts the SDKs that need one. It runs initAdapters right away, and runs it again each
 * time RemoteConfig2 reports a change. Every adapter call sits in its own try/catch on Throwable,
 * so an adapter that throws, or whose class is absent, is skipped and the rest still run.
 * setLogLevel works through the singleton, whose constructor creates the static listener list and
 * main-thread Handler that it needs.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adadapter.AdcolonyRewardedVideoAdapter.AdcolonyRewardedVideoAdapter;
import net.vallara.ads.adadapter.AdmobBannerAdapter.AdmobBannerAdapter;
import net.vallara.ads.adadapter.AdmobInterstitialAdapter.AdmobInterstitialAdapter;
import net.vallara.ads.adadapter.AdmobNativeAdapter.AdmobNativeAdapter;
import net.vallara.ads.adadapter.AdmobRewardedVideoAdapter.AdmobRewardedVideoAdapter;
import net.vallara.ads.adadapter.AmazonBannerAdapter.AmazonBannerAdapter;
import net.vallara.ads.adadapter.AmazonInterstitialAdapter.AmazonInterstitialAdapter;
import net.vallara.ads.adadapter.ApplovinBannerAdapter.ApplovinBannerAdapter;
import net.vallara.ads.adadapter.ApplovinInterstitialAdapter.ApplovinInterstitialAdapter;
import net.vallara.ads.adadapter.ApplovinNativeAdapter.ApplovinNativeAdapter;
import net.vallara.ads.adadapter.ApplovinRewardedVideoAdapter.ApplovinRewardedVideoAdapter;
import net.vallara.ads.adadapter.BaiduInterstitialAdapter.BaiduInterstitialAdapter;
import net.vallara.ads.adadapter.BaiduNativeAdapter.BaiduNativeAdapter;
import net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter.AcbChartboostRewardedVideoManager;
import net.vallara.ads.adadapter.ChartboostRewardedVideoAdapter.ChartboostRewardedVideoAdapter;
import net.vallara.ads.adadapter.CriteoBannerAdapter.CriteoBannerAdapter;
import net.vallara.ads.adadapter.DisplayioInterstitialAdapter.DisplayioInterstitialAdapter;
import net.vallara.ads.adadapter.FlurryInterstitialAdapter.FlurryInterstitialAdapter;
import net.vallara.ads.adadapter.FlurryNativeAdapter.FlurryNativeAdapter;
import net.vallara.ads.adadapter.InmobiBannerAdapter.InmobiBannerAdapter;
import net.vallara.ads.adadapter.InmobiInterstitialAdapter.InmobiInterstitialAdapter;
import net.vallara.ads.adadapter.InneractiveBannerAdapter.InneractiveBannerAdapter;
import net.vallara.ads.adadapter.InneractiveInterstitialAdapter.InneractiveInterstitialAdapter;
import net.vallara.ads.adadapter.IronsourceInterstitialAdapter.IronsourceInterstitialAdapter;
import net.vallara.ads.adadapter.IronsourceRewardedVideoAdapter.IronsourceRewardedVideoAdapter;
import net.vallara.ads.adadapter.MopubBannerAdapter.MopubBannerAdapter;
import net.vallara.ads.adadapter.MopubInterstitialAdapter.MopubInterstitialAdapter;
import net.vallara.ads.adadapter.MopubNativeAdapter.MopubNativeAdapter;
import net.vallara.ads.adadapter.NexageBannerAdapter.NexageBannerAdapter;
import net.vallara.ads.adadapter.OpenxBannerAdapter.OpenxBannerAdapter;
import net.vallara.ads.adadapter.SmaatoInterstitialAdapter.SmaatoInterstitialAdapter;
import net.vallara.ads.adadapter.SmaatovideoInterstitialAdapter.SmaatovideoInterstitialAdapter;
import net.vallara.ads.adadapter.TapjoyInterstitialAdapter.TapjoyInterstitialAdapter;
import net.vallara.ads.adadapter.TapjoyRewardedVideoAdapter.TapjoyRewardedVideoAdapter;
import net.vallara.ads.adadapter.UnityAdapterCommon.AcbUnityManager;
import net.vallara.ads.adadapter.UnityInterstitialAdapter.UnityInterstitialAdapter;
import net.vallara.ads.adadapter.UnityRewardedVideoAdapter.UnityRewardedVideoAdapter;
import net.vallara.ads.adadapter.VungleAdapterCommon.AcbVungleManager;
import net.vallara.ads.adadapter.VungleBannerAdapter.VungleBannerAdapter;
import net.vallara.ads.adadapter.VungleInterstitialAdapter.VungleInterstitialAdapter;
import net.vallara.ads.adadapter.VungleRewardedVideoAdapter.VungleRewardedVideoAdapter;
import net.vallara.ads.adadapter.YeahmobiNativeAdapter.YeahmobiNativeAdapter;

/**
 * Final with a private constructor; the work is done in static methods, and getInstance is needed
 * for setLogLevel, the one instance method.
 */
public final class AdAdapterManager {

    /**
     * Held softly so this static field does not keep the Activity alive; it is set by the first
     * onActivityCreated and emptied by clear() when that Activity is destroyed.
     */
    private static SoftReference<Activity> currentActivity = null;
    /**
     * Guards init so the lifecycle callbacks and the RemoteConfig2 listener are registered once;
     * it is read and written inside the synchronized init.
     */
    private static boolean initialized = false;
    private static List<String> keys = new ArrayList<>();
    /**
     * Starts at Log.ERROR; volatile so a write made on the main thread by setLogLevel is visible
     * to reads on other threads.
     */
    private static volatile int logLevel = Log.ERROR;
    /**
     * Static, but assigned in the private constructor, so it stays null until getInstance first
     * runs; setLogLevel iterates it on the main thread.
     */
    private static List<HandlerHolder> listeners;
    private static Handler mainHandler;
    /**
     * Becomes true once a task posted by setLogLevel has run on the main thread.
     */
    private static boolean refreshed;

    /**
     * Synchronized on the class so two concurrent calls cannot both pass the initialized check; a
     * repeat call writes the start log and returns.
     */
    public static synchronized void init(final Application application) {
        AdLog.logInfoWithTag("AcbAdsInit","AcbAdAdapterManager  init");
        if (initialized){
            return;
        }
        initialized = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                AdLog.logDebugWithTag("AcbAdsInit", "1:" + Thread.currentThread().getName());
                // The SoftReference is cleared on destroy, but the field is never set back to
                // null, so this branch runs only for the first created Activity and the SDKs below
                // are started at most once.
                if (currentActivity != null) {
                    return;
                } else {
                    // These SDKs need an Activity to exist before they can be initialized
                    currentActivity = new SoftReference<>(activity);
                    try {
                        // Each SDK start gets its own try block, so a throw from one does not stop
                        // the next; failures are dropped without logging.
                        AdcolonyRewardedVideoAdapter.initializeSDK(application,null);
                    } catch (Throwable e) {
                    }
                    try {
                        UnityRewardedVideoAdapter.initializeSDK(application,null);
                    } catch (Throwable e) {
                    }
                    try {
                        UnityInterstitialAdapter.initializeSDK(application,null);
                    } catch (Throwable e) {
                    }
                    try {
                        ChartboostRewardedVideoAdapter.initializeSDK(application,null);
                    } catch (Throwable e) {
                    }
                    try {
                        IronsourceRewardedVideoAdapter.initializeSDK(application,null);
                    } catch (Throwable e) {
                    }
                    try {
                        IronsourceInterstitialAdapter.initializeSDK(application,null);
                    } catch (Throwable e) {
                    }
                    try {
                        VungleBannerAdapter.initializeSDK(application,null);
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compares by identity and clears only when the Activity being destroyed is the
                // stored one, so destroying any other Activity leaves the reference in place.
                if (currentActivity != null && currentActivity.get() != null && activity == currentActivity.get()) {
                    currentActivity.clear();
                }
            }
        });
        try {
            // Touching the MopubInitializer class literal makes the JVM load that class; if
            // loading throws, the singleton is created here and asked to set the log level to
            // ERROR.
            MopubInitializer.class.getClass();
        } catch (Throwable e) {
            getInstance().setLogLevel(Log.ERROR);
        }
        // Starts the adapters that need no Activity now, on the caller's thread, without waiting
        // for the first Activity.
        AdAdapterManager.initAdapters(application);
        // Each config change reruns the whole initAdapters pass with the same Application, so
        // every adapter's initializeSDK is called again on each change.
        RemoteConfig2.addListener(new ConfigListener() {

            @Override
            public void onChanged() {
                AdAdapterManager.initAdapters(application);
            }
        });
        AdLog.logInfoWithTag("AcbAdsInit","AcbAdAdapterManager  init end");
    }

    /**
     * Runs once, through SingletonHolder; it sets the static listeners and mainHandler, which
     * setLogLevel depends on.
     */
    private AdAdapterManager() {
        listeners = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The first call creates the instance, and with it the listener list and the main-thread
     * Handler.
     */
    public static AdAdapterManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    /**
     * Pushes one consent flag to each network in turn. Each call has its own try block, so a
     * missing or failing network does not block the rest. The method is synchronized, so
     * overlapping calls apply whole, one after the other. MopubInitializer.syncConsent is the one
     * call here that takes no argument.
     */
    public static synchronized void setGdprConsentGranted(boolean granted) {
        try {
            InmobiInterstitialAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            InmobiBannerAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            AcbVungleManager.getInstance().updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            MopubInitializer.syncConsent();
        }catch (Throwable e){
        }
        try {
            ApplovinInterstitialAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            ApplovinNativeAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            ApplovinRewardedVideoAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            AdcolonyRewardedVideoAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            AcbUnityManager.getInstance().updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            AcbChartboostRewardedVideoManager.getInstance().updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            InneractiveInterstitialAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            InneractiveBannerAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            ApplovinBannerAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            DisplayioInterstitialAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            TapjoyRewardedVideoAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
        try {
            TapjoyInterstitialAdapter.updateGdprConsentGranted(granted);
        }catch (Throwable e){
        }
    }

    /**
     * Not synchronized and not guarded: init calls it once and again on each RemoteConfig2 change.
     * Each call passes initializeSDK the Application and a null second argument, one adapter after
     * another in this order.
     */
    public static void initAdapters(Application application) {
        AdLog.logInfoWithTag("AcbAdsInit", "AcbAdAdapterManager  initInternal");
        try {
            AdmobNativeAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            AdmobInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            AdmobBannerAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            AdmobRewardedVideoAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            YeahmobiNativeAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            ApplovinInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            FlurryNativeAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            FlurryInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            AmazonBannerAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            AmazonInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            InneractiveBannerAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            InneractiveInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            OpenxBannerAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            NexageBannerAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            IronsourceInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            VungleRewardedVideoAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            ApplovinRewardedVideoAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            BaiduInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            BaiduNativeAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            InmobiBannerAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            InmobiInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            VungleRewardedVideoAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            VungleInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            MopubNativeAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            BaiduInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            BaiduNativeAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            MopubInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            MopubBannerAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            SmaatoInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            SmaatovideoInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            ApplovinBannerAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            DisplayioInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            CriteoBannerAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            TapjoyRewardedVideoAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        try {
            TapjoyInterstitialAdapter.initializeSDK(application,null);
        }catch (Throwable e){
        }
        AdLog.logInfoWithTag("AcbAdsInit","AcbAdAdapterManager  initInternal end");
    }

    /**
     * Returns at once and queues the update on the main thread, so logLevel changes only when the
     * main looper runs the task; updates posted from one thread apply in call order.
     */
    public final void setLogLevel(final int logLevel) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdAdapterManager.logLevel = logLevel;
                refreshed = true;
                // Each listener gets the new level on its own handler's thread, through a
                // HandlerTask that carries the level captured by this call.
                for (HandlerHolder listener : listeners) {
                    listener.handler.post(new HandlerTask(listener, logLevel));
                }
            }
        });
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when this class is first initialized, on the first
     * getInstance call, and runs that initialization once even under concurrent calls.
     */
    private static final class SingletonHolder {
        private static final AdAdapterManager INSTANCE = new AdAdapterManager();
    }
}
