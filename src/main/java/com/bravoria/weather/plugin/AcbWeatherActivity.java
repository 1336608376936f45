/*
 * Shows a portrait, full-screen weather card that can sit over the lock screen, with today's
 * condition, temperatures, wind, rain chance, a row of up to five daily forecasts and a native ad.
 * onCreate binds the views and calls loadWeather, which cancels any earlier WeatherProvider query
 * and fills the views from the new query's callback; onNewIntent reloads the same way. Units are
 * Fahrenheit and mph unless WeatherLocator.isChina() is true, then Celsius and kph. onResume and
 * onPause add visible time into static WeatherAnalytics fields, which onDestroy reports and
 * resets. ForecastAdapter fills ForecastViewHolder cells, and DividerItemDecoration draws a thin
 * white line after each cell.
 */
package com.bravoria.weather.plugin;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priledor.style.picscollage.Analytics3;
import com.priledor.style.picscollage.CurrentWeather;
import com.priledor.style.picscollage.DailyForecast;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.NativeAdView;
import com.priledor.style.picscollage.NotificationHelper;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.WeatherAnalytics;
import com.priledor.style.picscollage.WeatherSettings;
import com.priledor.style.picscollage.WeatherData;
import com.priledor.style.picscollage.WeatherLocator;
import com.priledor.style.picscollage.WeatherLog;
import com.priledor.style.picscollage.WeatherProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AcbWeatherActivity extends Activity {
    private TextView weatherNameView;
    private TextView unitView;
    private TextView temperatureView;
    private TextView highTemperatureView;
    private TextView lowTemperatureView;
    private TextView windSpeedView;
    private TextView rainRateView;
    private ImageView windSpeedIcon;
    private ImageView launcherIcon;

    private RelativeLayout adContainer;
    private LinearLayout noWeatherLayout;
    private LinearLayout weatherLayout;
    private RoundFrameLayout roundContainer;

    private NativeAdView adView;
    /**
     * Holds the latest query; loadWeather, onDestroy and exitWithAnimation each call cancel() on
     * it when it is non-null.
     */
    private WeatherProvider weatherRequest;
    private RecyclerView forecastList;
    /**
     * Made once in onCreate before loadWeather runs; each result swaps its forecasts list instead
     * of building a new adapter.
     */
    private ForecastAdapter forecastAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The extra defaults to true, so the lock-screen window flags below are skipped only when
        // an intent sets showOnLocked to false.
        if (getIntent().getBooleanExtra("showOnLocked", true)) {
            boolean isKeyguardSecure = false;
            Window window = this.getWindow();
            KeyguardManager mKeyguardManager = null;
            // The secure-lock check runs only on Jelly Bean and later; on older versions
            // isKeyguardSecure stays false, so the dismiss flag further down is added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (mKeyguardManager != null) {
                    isKeyguardSecure = mKeyguardManager.isKeyguardSecure();
                    Logger.debug("isKeyguardSecure: " + mKeyguardManager.isKeyguardSecure() +
                            " isKeyguardLocked: " + mKeyguardManager.isKeyguardLocked());
                }
            }
            if (null != window) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Translucent status and navigation bars are set only from KitKat on, where these
                // flags exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
                // FLAG_SHOW_WHEN_LOCKED puts this window above the lock screen;
                // FLAG_DISMISS_KEYGUARD is requested only when the keyguard was not found to be
                // secure.
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                if (!isKeyguardSecure) {
                    // hide the lock screen
                    window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                }
            }
        }
        // The window background is made transparent, so only the views of the weather layout cover
        // what lies behind.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.weather);
        // Each text view wired below only reports a fixed click name to WeatherAnalytics; none of
        // these clicks changes the screen.
        weatherNameView = (TextView) findViewById(R.id.tv_weather_name);
        weatherNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherAnalytics.logElementClicked("WeatherName");
            }
        });

        unitView = (TextView) findViewById(R.id.tv_F_C);
        unitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherAnalytics.logElementClicked("FC");
            }
        });

        temperatureView = (TextView) findViewById(R.id.tv_temperature);
        temperatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherAnalytics.logElementClicked("Temperature");
            }
        });

        highTemperatureView = (TextView) findViewById(R.id.tv_temperature_high);
        highTemperatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherAnalytics.logElementClicked("TemperatureHigh");
            }
        });

        lowTemperatureView = (TextView) findViewById(R.id.tv_temperature_low);
        lowTemperatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherAnalytics.logElementClicked("TemperatureLow");
            }
        });

        windSpeedView = (TextView) findViewById(R.id.tv_wind_speed);
        windSpeedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherAnalytics.logElementClicked("WindSpeed");
            }
        });

        rainRateView = (TextView) findViewById(R.id.tv_rain_rate);
        rainRateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherAnalytics.logElementClicked("RainRate");
            }
        });

        windSpeedIcon = (ImageView) findViewById(R.id.iv_wind_speed_icon);

        adContainer = (RelativeLayout) findViewById(R.id.rl_ad_container);

        // Until a successful result arrives the weather layout is INVISIBLE, still taking its
        // space, while the no-weather layout stays as inflated; the query callback swaps the two.
        noWeatherLayout = (LinearLayout)findViewById(R.id.ll_no_weather);
        weatherLayout = (LinearLayout) findViewById(R.id.ll_weather);
        weatherLayout.setVisibility(View.INVISIBLE);

        roundContainer = (RoundFrameLayout) findViewById(R.id.rfl_content);

        launcherIcon = (ImageView) findViewById(R.id.iv_launcher);
        // The icon resource id comes from the shared WeatherSettings instance.
        launcherIcon.setImageResource(WeatherSettings.getInstance().launcherIcon);

        ImageView closeView = (ImageView) findViewById(R.id.iv_close);
        // Logs "closebutton", then exitWithAnimation destroys the ad, cancels the query and sets
        // the fade transition before finish() closes the screen.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherAnalytics.logCancelPosition("closebutton");
                exitWithAnimation();
                finish();
            }
        });

        forecastList = (RecyclerView) findViewById(R.id.rv_forecast);
        forecastAdapter = new ForecastAdapter(AcbWeatherActivity.this);
        // Weather loading starts before the ad setup, so the placement check below, which can
        // return early, never holds it back.
        loadWeather();

        if (this.adView != null) {
            this.adContainer.removeAllViews();
            this.adView.destroy();
        }
        String placementName = WeatherSettings.getInstance().placementName;
        // In a debuggable build an empty placement name shows a toast and returns before any ad
        // view is made; in other builds a NativeAdView is created with whatever name is set.
        if (Logger.isDebuggable() && TextUtils.isEmpty(placementName)) {
            WeatherLog.log("PlacementName is null!");
            Toast.makeText(this, "PlacementName is null!", Toast.LENGTH_SHORT).show();
            return;
        }
        WeatherLog.log("Start Load Ad");
        // The ad view lives in adContainer and is destroyed again in exitWithAnimation and in
        // onDestroy.
        this.adView = new NativeAdView(this, placementName);
        this.adView.setAutoSwitchAd(3);
        this.adView.setCustomUiAssetsPath("expressads_uistyle/uiStyle1");
        this.adContainer.addView(this.adView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // successTime marks when the screen became visible; onPause adds the span since then to
        // startTime, so several resume and pause cycles add up, for example 4000 ms and then 6000
        // ms give 10000 ms.
        WeatherAnalytics.successTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WeatherAnalytics.startTime += System.currentTimeMillis() - WeatherAnalytics.successTime;
    }

    @Override
    protected void onDestroy() {
        // The summed milliseconds are logged and sent as the "DisplayTime" event after division by
        // 1000; startTime is set back to 0 first so the next display counts from zero.
        WeatherLog.log("Weather_Info_DisplayTime : " + WeatherAnalytics.startTime / 1000 + "s");
        Map<String, String> data = new HashMap<>();
        data.put("DisplayTime", (WeatherAnalytics.startTime / 1000) + "s");
        WeatherAnalytics.startTime = 0;
        Analytics3.logEvent("WeatherInfoEvent", data);
        // Both the ad and the weather query are released before super.onDestroy.
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (weatherRequest != null) {
            weatherRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this instance repeats the whole load, cancelling the query
        // that was running.
        loadWeather();
    }

    /**
     * Cancels any running query, asks WeatherLocator for a location with this activity as context,
     * then builds a new WeatherProvider, stores it in weatherRequest and starts it with query();
     * the callback fills every weather view and the forecast grid.
     */
    private void loadWeather() {
        if (null != weatherRequest) {
            weatherRequest.cancel();
        }
        WeatherLocator.getInstance().requestLocation(this);
        weatherRequest = new WeatherProvider(this, new WeatherProvider.Callback() {
            @Override
            public void onResult(boolean success, WeatherData result) {
                // On failure nothing changes, so the no-weather layout stays shown and the weather
                // layout stays invisible.
                if (!success) return;
                noWeatherLayout.setVisibility(View.GONE);
                weatherLayout.setVisibility(View.VISIBLE);
                if (null != result) {
                    View weatherAdView = roundContainer.findViewById(R.id.ll_weather_ad);
                    Resources resources = roundContainer.getContext().getResources();
                    // a preset condition, when there is one, wins over the reported one
                    WeatherData.WeatherIcon condition = NotificationHelper.overrideCondition != null
                            ? NotificationHelper.overrideCondition : result.currentWeather.icon;
                    // The sunshine colour is the starting value, so a condition not listed in the
                    // switch keeps it.
                    int backgroundColor = R.color.weather_sunshine;
                    switch (condition) {
                        case SUNNY:
                        case MOSTLY_SUNNY:
                        case PARTLY_SUNNY:
                        case WARM:
                        case CLEAR:
                            backgroundColor = R.color.weather_sunshine;
                            break;
                        case CLOUDY:
                        case MOSTLY_CLOUDY:
                        case PARTLY_CLOUDY:
                            backgroundColor = R.color.weather_cloudy;
                            break;
                        case DRIZZLE:
                        case RAIN:
                        case CHANCE_OF_RAIN:
                        case RAIN_SHOWER:
                        case STORM:
                        case CHANCE_OF_STORM:
                        case FLURRIES:
                        case CHANCE_OF_FLURRY:
                            backgroundColor = R.color.weather_rain;
                            break;
                        case SNOW:
                        case CHANCE_OF_SNOW:
                        case SNOW_SHOWER:
                            backgroundColor = R.color.weather_snow;
                            break;
                        case THUNDERSTORM:
                        case CHANCE_OF_THUNDERSTORM:
                        case SCATTERED_THUNDERSTORM:
                            backgroundColor = R.color.weather_thunderstorm;
                            break;
                        case OVERCAST:
                            backgroundColor = R.color.weather_overcast;
                            break;
                        default:
                            break;
                    }
                    weatherAdView.setBackgroundColor(resources.getColor(backgroundColor));
                    ImageView weatherImageView = (ImageView) roundContainer.findViewById(R.id.iv_weather);
                    int weatherImage = R.drawable.weather_sunshine;
                    // The picture switch groups conditions exactly like the colour switch, so
                    // background and picture stay matched; for example RAIN_SHOWER and FLURRIES
                    // both give the rain colour and the rain picture.
                    switch (condition) {
                        case SUNNY:
                        case MOSTLY_SUNNY:
                        case PARTLY_SUNNY:
                        case WARM:
                        case CLEAR:
                            weatherImage = R.drawable.weather_sunshine;
                            break;
                        case CLOUDY:
                        case MOSTLY_CLOUDY:
                        case PARTLY_CLOUDY:
                            weatherImage = R.drawable.weather_cloudy;
                            break;
                        case DRIZZLE:
                        case RAIN:
                        case CHANCE_OF_RAIN:
                        case RAIN_SHOWER:
                        case STORM:
                        case CHANCE_OF_STORM:
                        case FLURRIES:
                        case CHANCE_OF_FLURRY:
                            weatherImage = R.drawable.weather_rain;
                            break;
                        case SNOW:
                        case CHANCE_OF_SNOW:
                        case SNOW_SHOWER:
                            weatherImage = R.drawable.weather_snow;
                            break;
                        case THUNDERSTORM:
                        case CHANCE_OF_THUNDERSTORM:
                        case SCATTERED_THUNDERSTORM:
                            weatherImage = R.drawable.weather_thunderstorm;
                            break;
                        case OVERCAST:
                            weatherImage = R.drawable.weather_overcast;
                            break;
                        default:
                            break;
                    }
                    weatherImageView.setImageResource(weatherImage);
                }
                if (null != result) {
                    // The name is taken from the reported icon, not from the preset condition used
                    // for colour and picture, so the two can differ while a preset is set.
                    weatherNameView.setText(NotificationHelper.getWeatherName(result.currentWeather.icon));
                    if (!WeatherLocator.isChina()) {
                        unitView.setText("F");
                        temperatureView.setText("" + result.currentWeather.tempF + "°");
                        // The shown high is the larger of the current temperature and the first
                        // forecast's high, for example current 78 and high 75 shows 78°; the low
                        // below is the smaller one, so current 50 and low 55 shows 50°.
                        if (result.currentWeather.tempF > result.forecasts.get(0).getHighTempF()) {
                            highTemperatureView.setText("" + result.currentWeather.tempF + "°");
                        } else {
                            highTemperatureView.setText("" + result.forecasts.get(0).getHighTempF() + "°");
                        }

                        if (result.currentWeather.tempF < result.forecasts.get(0).getLowTempF()) {
                            lowTemperatureView.setText("" + result.currentWeather.tempF + "°");
                        } else {
                            lowTemperatureView.setText("" + result.forecasts.get(0).getLowTempF() + "°");
                        }

                        // The wind row is shown only when the speed is above zero and its string
                        // form is not "-999.0"; otherwise both the text and its icon are GONE, for
                        // example windMph 12.5 shows "12.5mph".
                        String windSpeed = "" + result.currentWeather.windMph;
                        if (result.currentWeather.windMph > 0 && !"-999.0".equals(windSpeed)) {
                            windSpeedView.setVisibility(View.VISIBLE);
                            windSpeedIcon.setVisibility(View.VISIBLE);
                            windSpeedView.setText(windSpeed + "mph");
                        } else {
                            windSpeedView.setVisibility(View.GONE);
                            windSpeedIcon.setVisibility(View.GONE);
                        }
                    } else {
                        unitView.setText("C");
                        temperatureView.setText("" + result.currentWeather.tempC + "°");
                        if (result.currentWeather.tempC > result.forecasts.get(0).getHighTempC()) {
                            highTemperatureView.setText("" + result.currentWeather.tempC + "°");
                        } else {
                            highTemperatureView.setText("" +
                                    result.forecasts.get(0).getHighTempC() + "°");
                        }

                        if (result.currentWeather.tempC < result.forecasts.get(0).getLowTempC()) {
                            lowTemperatureView.setText("" + result.currentWeather.tempC + "°");
                        } else {
                            lowTemperatureView.setText("" + result.forecasts.get(0).getLowTempC() + "°");
                        }

                        // The check uses the mph value, as in the Fahrenheit branch.
                        String windSpeed = "" + result.currentWeather.windMph;
                        if (result.currentWeather.windMph > 0 && !"-999.0".equals(windSpeed)) {
                            windSpeedView.setVisibility(View.VISIBLE);
                            windSpeedIcon.setVisibility(View.VISIBLE);
                            // Miles per hour become kilometres per hour with 1.609344 and
                            // rounding, for example 10 mph gives 16.09 and shows "16kph".
                            windSpeedView.setText(Math.round(result.currentWeather.windMph * 1.609344) + "kph");
                        } else {
                            windSpeedView.setVisibility(View.GONE);
                            windSpeedIcon.setVisibility(View.GONE);
                        }
                    }
                    // The rain chance is the first forecast's getPop value with a percent sign.
                    rainRateView.setText(result.forecasts.get(0).getPop() + "%");
                }

                if (null != result) {
                    List<DailyForecast> forecasts = result.forecasts;
                    // subList is limited to the first five entries, for example seven forecasts
                    // give indices 0 to 4, and three forecasts are taken whole.
                    forecastAdapter.forecasts = forecasts.subList(0, forecasts.size() >= 5 ? 5 : forecasts.size());
                    forecastAdapter.notifyDataSetChanged();
                    forecastList.requestLayout();
                }
                if (null == result) return;
                // spanCount is the smaller of 5 and the forecast count, so all shown days fit one
                // row: three forecasts give three columns.
                int spanCount = 5;
                if (result.forecasts.size() < spanCount) {
                    spanCount = result.forecasts.size();
                }
                // Layout manager, divider and adapter are set each time a successful non-null
                // result arrives.
                forecastList.setLayoutManager(new GridLayoutManager(AcbWeatherActivity.this, spanCount, GridLayoutManager.VERTICAL, false));
                forecastList.addItemDecoration(new DividerItemDecoration(AcbWeatherActivity.this));
                forecastList.setAdapter(forecastAdapter);
            }
        });
        weatherRequest.query();
    }

    @Override
    public void onBackPressed() {
        // exitWithAnimation runs before super.onBackPressed, so the ad is destroyed and the fade
        // is set before the activity finishes.
        WeatherAnalytics.logCancelPosition("backkey");
        exitWithAnimation();
        super.onBackPressed();
    }

    /**
     * Shared by the close button and the back key; it releases the ad and the query and sets the
     * fade-in and fade-out transition for leaving this screen.
     */
    final void exitWithAnimation() {
        if (this.adView != null) {
            this.adView.destroy();
        }

        if (weatherRequest != null) {
            weatherRequest.cancel();
        }
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * forecasts is replaced by the query callback; when currentWeather is non-null, the first cell
     * widens today's range to include it.
     */
    static final class ForecastAdapter extends RecyclerView.Adapter {
        List<DailyForecast> forecasts = new ArrayList<>(5);
        private Context context;
        private CurrentWeather currentWeather;
        ForecastAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Caps the count at five even when a longer list is assigned directly, matching the
            // subList taken in the callback.
            if (forecasts.size() >= 5) {
                return 5;
            }
            return forecasts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ForecastViewHolder holder1 = (ForecastViewHolder) holder;
            // With an empty list, day names come from the calendar instead of forecast data, and
            // no temperature or icon is set.
            if (forecasts.size() == 0) {
                if (position == 0) {
                    holder1.dayView.setText("Today");
                    return;
                }
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; adding the position and
                // taking mod 7 steps forward, with 0 turned into 7, so on a Friday (6) position 1
                // gives 7 % 7 = 0, then 7, "Sat", and position 2 gives 8 % 7 = 1, "Sun".
                int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                String nextDay = "";
                int uta = (week + position) % 7;
                if (uta == 0) {
                    uta = 7;
                }
                if (2 == uta) {
                    nextDay = "Mon";
                } else if (3 == uta) {
                    nextDay = "Tue";
                } else if (4 == uta) {
                    nextDay = "Wed";
                } else if (5 == uta) {
                    nextDay = "Thu";
                } else if (6 == uta) {
                    nextDay = "Fri";
                } else if (7 == uta) {
                    nextDay = "Sat";
                } else if (1 == uta) {
                    nextDay = "Sun";
                }
                holder1.dayView.setText(nextDay);
                return;
            }
            if (position == 0) {
                holder1.dayView.setText("Today");
            } else {
                // Uses the first three characters of the forecast weekday, for example "Tuesday"
                // gives "Tue", so each weekday string needs at least three characters.
                holder1.dayView.setText(forecasts.get(position).getWeekday().substring(0, 3));
            }
            // The first cell widens the range with the current temperature: current 80 with high
            // 75 and low 60 gives "80°/60°", and current 55 with the same forecast gives "75°/55".
            if (position == 0 && currentWeather != null) {
                if (!WeatherLocator.isChina()) {
                    String tempTemperature = "";
                    if (currentWeather.tempF > forecasts.get(position).getHighTempF()) {
                        tempTemperature = currentWeather.tempF + "°/" +
                                forecasts.get(position).getLowTempF() + "°";
                    } else if (currentWeather.tempF < forecasts.get(position).getLowTempF()) {
                        tempTemperature = forecasts.get(position).getHighTempF() +
                                "°/" + currentWeather.tempF;
                    } else {
                        tempTemperature = forecasts.get(position).getHighTempF() +
                                "°/" + forecasts.get(position).getLowTempF() + "°";
                    }
                    holder1.temperatureView.setText(tempTemperature);
                } else {
                    String tempTemperature = "";
                    // Same widening in Celsius, with the same string layout as the Fahrenheit
                    // branch.
                    if (currentWeather.tempC > forecasts.get(position).getHighTempC()) {
                        tempTemperature = currentWeather.tempC + "°/" +
                                forecasts.get(position).getLowTempC() + "°";
                    } else if (currentWeather.tempC < forecasts.get(position).getLowTempC()) {
                        tempTemperature = forecasts.get(position).getHighTempC() +
                                "°/" + currentWeather.tempC;
                    } else {
                        tempTemperature = forecasts.get(position).getHighTempC() +
                                "°/" + forecasts.get(position).getLowTempC() + "°";
                    }
                    holder1.temperatureView.setText(tempTemperature);
                }
            } else {
                // All other cells, and the first cell when currentWeather is null, show the
                // forecast's own "high°/low°" in the unit picked by WeatherLocator.isChina().
                if (!WeatherLocator.isChina()) {
                    String tempTemperature  = forecasts.get(position).getHighTempF() +
                            "°/" + forecasts.get(position).getLowTempF() + "°";
                    holder1.temperatureView.setText(tempTemperature);
                } else {
                    String tempTemperature  = forecasts.get(position).getHighTempC() +
                            "°/" + forecasts.get(position).getLowTempC() + "°";
                    holder1.temperatureView.setText(tempTemperature);
                }
            }
            // The cell icon is the forecast's icon mapped through
            // NotificationHelper.getNotificationIcon.
            holder1.iconView.setImageResource(NotificationHelper.getNotificationIcon(forecasts.get(position).getIcon()));
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View forecastItem = LayoutInflater.from(context).inflate(R.layout.item_forecast, null);
            return new ForecastViewHolder(forecastItem);
        }
    }


    /**
     * Each of the three parts logs a click with getAdapterPosition, read at click time, so a
     * recycled holder reports the position it is bound to then.
     */
    static final class ForecastViewHolder extends RecyclerView.ViewHolder {
        TextView dayView;
        ImageView iconView;
        TextView temperatureView;

        ForecastViewHolder(View itemView) {
            super(itemView);
            dayView = (TextView) itemView.findViewById(R.id.tv_my_day);
            iconView = (ImageView) itemView.findViewById(R.id.iv_my_weather);
            temperatureView = (TextView) itemView.findViewById(R.id.tv_my_temperature);
            dayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeatherAnalytics.logForecastClicked(getAdapterPosition(),"weekday");
                }
            });
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeatherAnalytics.logForecastClicked(getAdapterPosition(),"weathericon");
                }
            });
            temperatureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeatherAnalytics.logForecastClicked(getAdapterPosition(),"temperature");
                }
            });
        }
    }

    /**
     * Reserves a strip to the right of every item in getItemOffsets and draws a white line of the
     * same width in that strip in onDraw.
     */
    static final class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Context context;
        private Drawable divider;

        DividerItemDecoration(Context context) {
            this.context = context;
            divider = new ColorDrawable(Color.WHITE);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent) {
            // The vertical limits start at the padded top and bottom of the RecyclerView and are
            // then pulled in by half a child height at each end.
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();

            final int childCount = parent.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                // The line is ceil(density) pixels wide and starts just past the child's right
                // edge and right margin, inside the space reserved by getItemOffsets.
                final int right = left + (int) Math.ceil(context.getResources().getDisplayMetrics().density);

                // mHeight is 10 dp in pixels; with density 2.0, a parent 100 px tall with no
                // padding and a child 100 px tall, the bounds run from 50 - 10 = 40 to 100 - 50 +
                // 10 = 60, a 20 px line centred on the child.
                int mHeight = (int) (10 * context.getResources().getDisplayMetrics().density);
                divider.setBounds(left, top + child.getHeight() / 2 - mHeight / 2, right, bottom - child.getHeight() / 2 + mHeight / 2);
                divider.draw(c);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the right side gets an offset, of ceil(density) pixels, for example density
            // 2.625 gives 3 px, which matches the drawn line width.
            outRect.set(0, 0, (int) Math.ceil(context.getResources().getDisplayMetrics().density), 0);
        }
    }
}
