/*
 * Sends one GET weather request, for a latitude and longitude, to a server configured through
 * ConfigManager and reports the outcome to a WeatherQueryCallback. start builds the URL and JSON
 * parameters, attaches a response listener and launches the request. The listener turns the body's
 * data into WeatherData or reports failure, logging an analytics event for each failure. cancel
 * stops the request that start launched.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherQuery {
    private static final String TAG = "com.priledor.style.picscollage.dai";
    private WeatherQueryCallback callback;
    private String keyword;
    private double latitude;
    private double longitude;
    private HttpRequest request;

    public WeatherQuery(double latitude, double longitude, WeatherQueryCallback weatherQueryCallback) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.callback = weatherQueryCallback;
    }

    /**
     * If the domain or app ID is empty, only an error is logged: no request is made and the
     * callback is never called.
     */
    public final void start() {
        HttpRequest httpRequest = null;
        String domain = ConfigManager.getString("", new String[]{"libCommons", "Domain"});
        if (domain.isEmpty()) {
            Logger.error(TAG, "Server domain is not properly configured at \"libCommons\", \"Domain\"");
        } else {
            String appId = ConfigManager.getString("", new String[]{"libCommons", "AppID"});
            if (appId.isEmpty()) {
                Logger.error(TAG, "App ID is not properly configured at \"libCommons\", \"AppID\"");
            } else {
                // e.g. app ID 12 gives the path /app12/weather/query appended to the domain.
                String url = domain + "/app" + appId + "/weather/query";
                httpRequest = new HttpRequest(url, HttpRequest.Method.GET, buildParams());
                httpRequest.setListener(new ConnectionResults.ResponseCallback() {
                    @Override
                    public final void onConnectionFinished(ConnectionResults connectionResults) {
                        Logger.debug(TAG, "Query finished");
                        // Each failure path below calls onWeatherResult(false, null) once and
                        // returns, so the callback hears exactly once per response.
                        JSONObject body = connectionResults.getBodyJson();
                        if (body == null) {
                            Logger.error(TAG, "Weather query failed, connection response does not contain a body");
                            Analytics3.logEventWithPairs("WeatherQueryFailed", "Result", "no response body");
                            WeatherQuery.this.callback.onWeatherResult(false, null);
                            return;
                        }
                        JSONObject responseInfo = body.optJSONObject("response");
                        // An absent response object or an empty error string counts as no error.
                        String error = responseInfo == null ? null : responseInfo.optString("error");
                        if (!TextUtils.isEmpty(error)) {
                            Logger.error(TAG, "Weather query failed with error: ".concat(String.valueOf(error)));
                            Analytics3.logEventWithPairs("WeatherQueryFailed", "Result", error);
                            WeatherQuery.this.callback.onWeatherResult(false, null);
                            return;
                        }
                        JSONObject data = body.optJSONObject("data");
                        if (data == null) {
                            Logger.error(TAG, "Weather query failed, \"data\" does not exist");
                            Analytics3.logEventWithPairs("WeatherQueryFailed", "Result", "response no data");
                            WeatherQuery.this.callback.onWeatherResult(false, null);
                            return;
                        }
                        try {
                            // The WeatherData constructor may throw WeatherParseException, handled
                            // below as a failure.
                            WeatherQuery.this.callback.onWeatherResult(true, new WeatherData(data));
                        } catch (WeatherData.WeatherParseException e) {
                            e.printStackTrace();
                            Analytics3.logEventWithPairs("WeatherQueryFailed", "Result", "response parse exception");
                            WeatherQuery.this.callback.onWeatherResult(false, null);
                        }
                    }

                    @Override
                    public final void onConnectionFailed(CodedException codedException) {
                        Logger.debug(TAG, "Weather query failed".concat(String.valueOf(codedException)));
                        Analytics3.logEventWithPairs("WeatherQueryFailed", "Result", codedException == null ? "no error info" : codedException.errorMessage);
                        WeatherQuery.this.callback.onWeatherResult(false, null);
                    }
                });
            }
        }
        // The request is stored only once started, so cancel before start does nothing.
        if (httpRequest != null) {
            httpRequest.start();
            this.request = httpRequest;
        }
    }

    /**
     * Clearing the field makes a second cancel a no-op.
     */
    public final void cancel() {
        if (this.request != null) {
            this.request.cancel();
            this.request = null;
        }
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            // A non-empty keyword replaces the coordinates; otherwise location is sent.
            if (TextUtils.isEmpty(this.keyword)) {
                // Locale.US guarantees a dot decimal separator so the string parses as a JSON
                // array; e.g. 12.34567, -3.21 becomes [12.3457,-3.2100].
                JSONArray location = new JSONArray(String.format(Locale.US, "[%.4f,%.4f]", new Object[]{Double.valueOf(this.latitude), Double.valueOf(this.longitude)}));
                params.put("location", location);
            } else {
                params.put("keyword", this.keyword);
            }
            // Read as an int with default 0, separately from the string lookup in start.
            params.put("app_id", Integer.valueOf(ConfigManager.getInt(0, "libCommons", "AppID")));
            params.put("bundle_id", AppContext.getContext().getPackageName());
            // Seconds since the epoch, not milliseconds.
            params.put("request_ts", System.currentTimeMillis() / 1000);
            params.put("lang", "EN");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
