/*
 * Loads InMobi banner ads through the shared InmobiSdkManager rather than calling the SDK
 * directly. startRequest and cancel pass the first placement id and this adapter to the manager,
 * which uses it as an AdapterFactory through createAdapter. isLoadable reports the manager's
 * initialized flag, so requests depend on initializeSDK having completed.
 */
package net.vallara.ads.adadapter.InmobiBannerAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.inmobi.sdk.InMobiSdk;
import com.priledor.style.picscollage.AdAdapter;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.InmobiBannerAd;
import com.priledor.style.picscollage.InmobiSdkManager;
import com.priledor.style.picscollage.SingleInstanceAdapterManager;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiBannerAdapter
        extends AdAdapter
        implements SingleInstanceAdapterManager.AdapterFactory {
    public InmobiBannerAdapter(Context context, AdRequestConfig adRequestConfig) {
        super(context, adRequestConfig);
        appContext = context;
    }

    /**
     * If the version check fails, the runnable still runs at once so callers waiting on
     * initialization continue. Otherwise the manager gets the shared mainHandler, a Handler on the
     * calling thread and the runnable.
     */
    public static void initializeSDK(final Application application, final Runnable runnable) {
        if (!initSDK(application)) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        InmobiSdkManager.getInstance().initialize(application, mainHandler, new Handler(), runnable);
    }

    public static boolean initSDK(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AdLog.logInfoWithTag("InmobiBannerAdapter", "Failed to init Inmobi Banner Sdk, Android must be IceCreamSandwich or later.");
            return false;
        }
        return true;
    }

    public static void updateGdprConsentGranted(boolean enabled) {
        try {
            // Consent is sent as a JSON object with gdpr set to 1 and gdpr_consent_available set
            // to the argument; a JSONException is only logged.
            JSONObject obj = new JSONObject();
            obj.put("gdpr_consent_available", enabled);
            obj.put("gdpr", 1);
            InMobiSdk.updateGDPRConsent(obj);
        } catch (JSONException e) {
            AdLog.logDebugWithTag("InmobiBannerAdapter", "JSONObject is exception = " + e.getMessage());
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        // config.ids must hold at least one entry, because index 0 is read here and in
        // startRequest without a length check.
        InmobiSdkManager.getInstance().cancelLoading(config.ids[0], this);
    }

    @Override
    public final SingleInstanceAdapterManager.Callback createAdapter(AdRequestConfig adRequestConfig) {
        // Builds the banner from this adapter's config; the adRequestConfig argument is not used.
        return new InmobiBannerAd(config);
    }

    @Override
    public final boolean isLoadable() {
        return InmobiSdkManager.getInstance().initialized;
    }

    @Override
    public final void configure() {
        config.setFrequencyRules(9000, 100, 5);
    }

    @Override
    public final void startRequest() {
        if (!TextUtils.isEmpty(config.ids[0])) {
            InmobiSdkManager.getInstance().startLoading(config.ids[0], this);
            return;
        }
        notifyFailed(AdErrors.create(15, "placement is empty"));
    }
}
