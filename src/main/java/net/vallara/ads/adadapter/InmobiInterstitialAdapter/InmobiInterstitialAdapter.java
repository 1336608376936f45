/*
 * Loads InMobi interstitial ads through the shared InmobiInterstitialManager. The manager is
 * initialized once via initializeSDK, and isLoadable reads its initialized flag. startRequest and
 * cancel hand the first placement id to the manager, together with this adapter acting as an
 * AdapterFactory.
 */
package net.vallara.ads.adadapter.InmobiInterstitialAdapter;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.inmobi.sdk.InMobiSdk;
import com.priledor.style.picscollage.AdErrors;
import com.priledor.style.picscollage.AdLog;
import com.priledor.style.picscollage.AdRequestConfig;
import com.priledor.style.picscollage.InmobiInterstitialAd;
import com.priledor.style.picscollage.InmobiInterstitialManager;
import com.priledor.style.picscollage.SingleInstanceAdapterManager;

import com.priledor.style.picscollage.AdAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiInterstitialAdapter
        extends AdAdapter implements SingleInstanceAdapterManager.AdapterFactory
{
    public InmobiInterstitialAdapter(Context context, AdRequestConfig adRequestConfig)
    {
        super(context, adRequestConfig);
    }

    public static void initializeSDK(Application application, Runnable runnable)
    {
        // Below ICE_CREAM_SANDWICH the runnable runs immediately instead of going through the
        // manager, so startup continues without InMobi.
        if (!initSDK(application))
        {
            if (runnable != null)
            {
                runnable.run();
            }
        } else
        {
            InmobiInterstitialManager.getInstance().initialize(application, mainHandler, new Handler(), runnable);
        }
    }

    public static boolean initSDK(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            AdLog.logInfoWithTag("InmobiInterstitialAdapter", "Failed to init Inmobi Interstitial Sdk, Android must be IceCreamSandwich or later.");
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Pushes GDPR consent to InMobiSdk as JSON, with gdpr fixed at 1 and gdpr_consent_available
     * taken from z. A JSONException is logged at debug level and otherwise ignored.
     */
    public static void updateGdprConsentGranted(boolean z)
    {
        try
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("gdpr_consent_available", z);
            jsonobject.put("gdpr", 1);
            InMobiSdk.updateGDPRConsent(jsonobject);
            return;
        }
        catch (JSONException jsonexception)
        {
            AdLog.logDebugWithTag("InmobiInterstitialAdapter", (new StringBuilder()).append("JSONObject is exception = ").append(jsonexception.getMessage()).toString());
        }
    }

    @Override
    public final void cancel()
    {
        super.cancel();
        // Reads config.ids[0] without a length check, so an empty id array throws an index
        // exception here and in startRequest rather than producing a reported failure.
        InmobiInterstitialManager.getInstance().cancelLoading(config.ids[0], this);
    }

    @Override
    public final SingleInstanceAdapterManager.Callback createAdapter(AdRequestConfig adrequestconfig)
    {
        // Unlike the banner adapter, the ad is built from the config passed in by the manager.
        return new InmobiInterstitialAd(adrequestconfig);
    }

    @Override
    public final boolean isLoadable()
    {
        return InmobiInterstitialManager.getInstance().initialized;
    }

    @Override
    public final void configure()
    {
        config.setFrequencyRules(9000, 100, 5);
    }

    @Override
    public final void startRequest()
    {
        if (!TextUtils.isEmpty(config.ids[0]))
        {
            InmobiInterstitialManager.getInstance().startLoading(config.ids[0], this);
            return;
        } else
        {
            // A null or empty first id fails with code 15 and no manager call.
            notifyFailed(AdErrors.byCode(15));
            return;
        }
    }
}
