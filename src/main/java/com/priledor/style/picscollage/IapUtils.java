package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Shared pieces of the billing library: its worker thread, the billing service intent and the
 * billing response codes.
 */
public final class IapUtils {
    public static final HandlerThread workerThread;

    static {
        workerThread = new HandlerThread("LibIAPWorker");
        workerThread.start();
    }

    /**
     * The given handler, or one on the main looper when it is null.
     */
    public static Handler ensureHandler(Handler handler) {
        return handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public static Intent createBillingIntent() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        return intent;
    }

    /**
     * A missing code counts as 0 (OK); a Long is narrowed; any other type gives -1002.
     */
    public static int extractResponseCode(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        return -1002;
    }

    public static String getResponseDescription(int code) {
        String[] billing = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] library = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        if (code <= -1000) {
            int index = -1000 - code;
            if (index < library.length) {
                return library[index];
            }
            return code + ":Unknown IAB Helper Error";
        }
        if (code < 0 || code >= billing.length) {
            return code + ":Unknown";
        }
        return billing[code];
    }

    private IapUtils() {
    }
}
