package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of the weather plugin: when the daily notification is posted ("H" or "H:M", read as 0
 * to 23), which ad placement the weather page shows, and the icons it uses.
 */
public final class WeatherSettings {
    private static final WeatherSettings INSTANCE = new WeatherSettings();

    public List<String> notificationTimes = new ArrayList<>(Arrays.asList("8:00", "20:00"));
    public boolean is24Hour = true;
    public String placementName = "WeatherNative";
    public int launcherIcon = android.R.drawable.sym_def_app_icon;
    public int smallIconRes = android.R.drawable.sym_def_app_icon;

    private WeatherSettings() {
    }

    public static WeatherSettings getInstance() {
        return INSTANCE;
    }

    /** The weather page, com.bravoria.weather.plugin.AcbWeatherActivity. */
    static final String WEATHER_PAGE = "com.bravoria.weather.plugin.AcbWeatherActivity";

    /** Opens the weather page; it may be called from a receiver, so it starts a new task. */
    public static void openWeatherPage(Context context) {
        Intent intent = new Intent().setClassName(context, WEATHER_PAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
