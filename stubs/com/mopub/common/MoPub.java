// Stand-in for the MoPub SDK (com.mopub), which is not served here. There is no ad server: a
// request fails with NETWORK_NO_FILL on the main thread, or fills with a test ad when the system
// property "standin.ads.fill" is "true".
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static volatile boolean initialized;
    private static PersonalInfoManager personalInfoManager;

    /**
     * Initializes at once and reports it on the main thread.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        synchronized (MoPub.class) {
            if (personalInfoManager == null) {
                personalInfoManager = new PersonalInfoManager();
            }
        }
        initialized = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return initialized ? personalInfoManager : null;
    }

    public static boolean canCollectPersonalInformation() {
        return personalInfoManager != null && personalInfoManager.canCollectPersonalInformation();
    }
}
