/*
 * Fetches weather for the cached location and delivers it to one Callback. It falls back to the
 * stored record when that record was saved on the current calendar day. query reads coordinates
 * from WeatherLocator, runs a WeatherQuery and filters the result by the icon of the first
 * forecast. It then saves the accepted raw JSON with a timestamp and reports success. Every
 * failure path goes through loadCachedWeather, which either delivers today's record or reports
 * failure; once cancel has cleared the callback, both outcomes are only logged.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外Provider，外部调用query执行获取天气，
 * 请求失败时读取当天的缓存记录
 * 数据返回后会存储记录
 */
public final class WeatherProvider {

    private Callback callback;
    private WeatherQuery weatherRequest;
    private Context context;

    private long requestTime;

    public WeatherProvider(Context context, Callback callback) {
        // Keeps only the application context, so the provider does not hold on to the caller's
        // context.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public final void query() {
        // Once a request exists, further calls return at once; weatherRequest is never reset here,
        // so one provider runs at most one query.
        if (weatherRequest != null) {
            return;
        }

        requestTime = System.currentTimeMillis();

        // start query
        WeatherAnalytics.logQueryStart();
        final Pair2<Double, Double> loc = WeatherLocator.getCachedLocation();
        // failure
        if (loc == null) {
            // With no coordinates, no request is made; "GetLocation" is reported only if there is
            // no record from today.
            loadCachedWeather("GetLocation");
            return;
        }

        WeatherLog.log("AcbWeatherActivity - queryWeather : " + loc.first + "-" + loc.second + " : " + WeatherLocator.getCity() + " - " +
                WeatherLocator.getCountry());

        weatherRequest = new WeatherQuery(loc.first, loc.second, new WeatherQueryCallback() {
            @Override
            public void onWeatherResult(boolean success, final WeatherData result) {
                if (success) {
                    // A success with no forecasts is treated as unsupported and falls back to the
                    // saved record.
                    boolean changeable = result != null && result.forecasts.size() != 0;
                    if (changeable) {
                        WeatherData.WeatherIcon weatherIcon = result.forecasts.get(0).getIcon();
                        boolean support = false;
                        // Only the listed icons of the first forecast are accepted, though
                        // Logger.isDebuggable() overrides the filter.
                        switch (weatherIcon) {
                            case SUNNY:
                            case MOSTLY_SUNNY:
                            case PARTLY_SUNNY:
                            case CLEAR:
                            case CHANCE_OF_RAIN:
                            case CHANCE_OF_SNOW:
                            case CHANCE_OF_THUNDERSTORM:
                            case CLOUDY:
                            case DRIZZLE:
                            case RAIN:
                            case FLURRIES:
                            case SNOW:
                            case SNOW_SHOWER:
                            case MOSTLY_CLOUDY:
                            case RAIN_SHOWER:
                            case PARTLY_CLOUDY:
                            case THUNDERSTORM:
                            case WARM:
                            case STORM:
                            case CHANCE_OF_STORM:
                            case OVERCAST:
                            case SCATTERED_THUNDERSTORM:
                            case CHANCE_OF_FLURRY:
                                support = true;
                                break;
                            default:
                        }
                        WeatherLog.log("Weather " + result.forecasts.get(0).getIcon().name() + " support : " + support);
                        changeable = Logger.isDebuggable() || support;
                    }
                    if (!changeable) {
                        loadCachedWeather("UnsupportedWeather");
                        WeatherLog.log("不支持当前天气!");
                        return;
                    }

                    // success!
                    try {
                        JSONObject json = new JSONObject();
                        // Saves only the raw JSON together with the save time, which
                        // loadCachedWeather uses to check the day. A null rawJson or a
                        // JSONException skips the save, but the result is still delivered.
                        json.put("weather_result", new JSONObject(result.rawJson != null ? result.rawJson.toString() : ""));
                        json.put("record_time", System.currentTimeMillis());

                        getStore().putString("weather", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    deliverWeather(result);
                } else {
                    loadCachedWeather("QueryWeather");
                    WeatherLog.log("AcbWeatherActivity - queryWeather: " + "请求天气失败！");


                }
            }

        });
        weatherRequest.start();

    }


    public final void cancel() {
        // Stops a running request and drops the callback; because weatherRequest stays set, query
        // cannot start again.
        if (weatherRequest != null) {
            weatherRequest.cancel();
        }

        callback = null;
    }

    final void loadCachedWeather(String msg) {
        // The record must share year, month and day with now in the default time zone, so a record
        // saved at 23:50 is rejected at 00:10 the next day. Parse errors in the JSON or in
        // WeatherData fall through to failWeather.
        String weatherString = getStore().getString("weather", "");
        if (!TextUtils.isEmpty(weatherString)) {
            try {
                JSONObject record = new JSONObject(weatherString);
                JSONObject weatherJson = record.getJSONObject("weather_result");
                long time = record.getLong("record_time");
                WeatherData data = new WeatherData(weatherJson);
                Calendar today = Calendar.getInstance();
                Calendar recorded = Calendar.getInstance();
                recorded.setTimeInMillis(time);
                if (today.get(Calendar.YEAR) == recorded.get(Calendar.YEAR) &&
                        today.get(Calendar.MONTH) == recorded.get(Calendar.MONTH) &&
                        today.get(Calendar.DAY_OF_MONTH) == recorded.get(Calendar.DAY_OF_MONTH)) {
                    deliverWeather(data);
                    return;
                }
            } catch (JSONException | WeatherData.WeatherParseException ignore) {
            }
        }
        // Reached when the record is empty, cannot be parsed or is from an earlier day.
        failWeather(msg);
    }

    /**
     * Opens the store on each call, under the same name WeatherLocator uses for its location
     * record.
     */
    final SettingsStore getStore() {
        return SettingsStore.createWithName(context, "com.bravoria.weather.plugin.weather");
    }


    final void deliverWeather(WeatherData data) {
        // Logs success even when the data come from the saved record or the callback has been
        // cleared.
        WeatherAnalytics.logQuerySuccess();
        if (callback != null) {
            callback.onResult(true, data);
        }
    }

    private void failWeather(String msg) {
        WeatherAnalytics.logQueryFail(msg);
        if (callback != null) {
            callback.onResult(false, null);
        }
    }

    public interface Callback {
        void onResult(boolean success, WeatherData data);
    }

}
