/*
 * Gets the device's country code from a remote service and stores it in SettingsStore, where
 * getIpLocale reads it back with a default for when nothing is stored. fetchCountryCode works on a
 * new thread. It builds a JSON description of the app and platform, signs that exact string with
 * hmacSha256Hex, sends both as request parameters and stores data.country_code only when the
 * body's meta.code is 200. The result is reported through Callback on the given handler whatever
 * the outcome.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Fetches IP locale from network.
 */
public class PicsCollageIpLocale {
    private static final String TAG = "cfc";

    private static final String PREF_KEY_IPLOCALE = "hs.app.iplocale.PREF_KEY_IPLOCALE";

    private Context context;

    /**
     * Callback.
     */
    public interface Callback {
        /**
         * true only when a country code was received and committed to SettingsStore.
         */
        void onResult(boolean success);
    }

    /**
     * Constructor.
     *
     * @param context         context
     */
    public PicsCollageIpLocale(Context context) {
        this.context = context;
    }

    /**
     * Returns the ip locale.
     *
     */
    public static String getIpLocale() {
        return SettingsStore.getInstance().getStringOrDefault(PREF_KEY_IPLOCALE, "");
    }

    /**
     * Fetch ip locale from the network and store it in {@link SettingsStore}.
     * @param cb callback
     * @param handler the handler which the callback will run on
     */
    public final void fetchCountryCode(final Callback cb, final Handler handler) {
        // Each call starts its own thread. Concurrent calls each write the key, so the last one to
        // finish wins.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                boolean success = false;
                try {
                    String url = RemoteConfigKeys.getIpLocaleServerUrl();
                    // Makes sure the URL ends with a slash, so "a/b" becomes "a/b/".
                    if (!url.endsWith("/")) {
                        url = url + "/";
                    }
                    ConnectionResults connection = new ConnectionResults(url, HttpRequest.Method.GET);

                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("app", context.getPackageName());
                    // If getPackageInfo throws because the package is not found, the outer catch
                    // turns that into a failed result.
                    jsonParam.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
                    jsonParam.put("platform", "android");
                    jsonParam.put("os_version", android.os.Build.VERSION.SDK_INT);
                    // The timestamp makes every content string, and so every signature, different
                    // from the ones before.
                    jsonParam.put("timestamp", System.currentTimeMillis());
                    HashMap<String, String> params = new HashMap<String, String>();
                    String content = jsonParam.toString();
                    // The signature covers exactly the content string sent in the parameters;
                    // changing content after this line would break the match.
                    String signature = hmacSha256Hex(content, RemoteConfigKeys.getIpLocaleKey());
                    params.put("content", content);
                    params.put("signature", signature);
                    connection.setParams(params);
                    connection.setTimeout(30 * 1000);
                    connection.connect();
                    connection.execute();

                    if (connection.isSucceeded()) {
                        String response = connection.getBodyString();
                        JSONObject resp = new JSONObject(response);
                        // A successful connection is not enough: the body's meta.code must also be
                        // 200. A missing meta, data or country_code throws JSONException, which is
                        // reported as failure.
                        if (resp.getJSONObject("meta").getInt("code") == 200) {
                            String countryCode = resp.getJSONObject("data").getString("country_code");
                            SettingsStore.getInstance().commitString(PREF_KEY_IPLOCALE, countryCode);
                            success = true;
                        } else {
                            Logger.debug(TAG, "failed. code: " + resp.getJSONObject("meta").getInt("code"));
                        }
                    } else {
                        Logger.debug(TAG, connection.getError().toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The result is copied into a final local so that the posted Runnable can
                    // capture it.
                    final boolean done = success;

                    // A null handler falls back to the main looper. cb must not be null, because
                    // it is always invoked, on that handler's thread.
                    Handler h = (handler == null ? new Handler(Looper.getMainLooper()) : handler);
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onResult(done);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns the HMAC-SHA256 of the value's UTF-8 bytes, keyed with the key's UTF-8 bytes, as
     * lowercase hex: 32 bytes give 64 characters.
     */
    private static String hmacSha256Hex(String value, String key) {
        try {
            // HMAC-SHA256 Mac instance
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");

            // Initialize with the signing key and sign the value
            byte[] bytes = null;
            try {
                SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
                sha256_HMAC.init(signingKey);
                bytes = sha256_HMAC.doFinal(value.getBytes("UTF-8"));
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            StringBuffer hash = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // %02x pads each byte to two digits, and a negative byte prints as unsigned: 10
                // gives "0a", and -1 gives "ff".
                String hex = String.format("%02x", bytes[i]);
                hash.append(hex);
            }
            return hash.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // A missing HmacSHA256 algorithm gives null instead of a hex string.
            return null;
        }
    }
}
