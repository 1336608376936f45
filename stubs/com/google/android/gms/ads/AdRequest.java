// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not served
// here. A request has no ad server to reach: it fails with ERROR_CODE_NETWORK_ERROR on the main
// thread, or fills with a test ad when the system property "standin.ads.fill" is "true".
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    final Bundle networkExtras;
    final String contentUrl;
    final Set<String> testDevices;

    AdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
        contentUrl = builder.contentUrl;
        testDevices = builder.testDevices;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Runs one of the two on the main thread: filled (true) or failed with the error code.
     */
    static void answer(final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Boolean.getBoolean("standin.ads.fill")) {
                    callback.onAnswer(true, -1);
                } else {
                    callback.onAnswer(false, ERROR_CODE_NETWORK_ERROR);
                }
            }
        });
    }

    interface Callback {
        void onAnswer(boolean filled, int errorCode);
    }

    public static final class Builder {
        final Bundle networkExtras = new Bundle();
        String contentUrl;
        final Set<String> testDevices = new HashSet<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
