/*
 * Parses a weather response's current_observation, plus the top-level sun_phase, into fields. Each
 * number is checked by WeatherValidator or a fixed range, and rejects are replaced with the shared
 * sentinel. Strings are kept as given, icon and wind direction go through WeatherData lookups, and
 * epoch seconds become Date objects.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * Current conditions from a weather response. A numeric field that is missing or out of range
 * holds WeatherData.INVALID_VALUE. Without current_observation, every field keeps its Java
 * default.
 */
public final class CurrentWeather {
    private String description;
    public WeatherData.WeatherIcon icon;
    private double visibilityKm;
    private double visibilityMi;
    private int sunriseHour;
    private int sunriseMinute;
    private int sunsetHour;
    private int sunsetMinute;
    public int tempC;
    public int tempF;
    private int feelsLikeF;
    private int feelsLikeC;
    private String windDir;
    private double windKph;
    public double windMph;
    private String city;
    private Date localDate;
    private double humidity;
    private Date observationDate;
    private WeatherData.WindDirection windDirection;

    @Override
    public final String toString() {
        return "Condition: " + this.icon + " desc: " + this.description + " celsius: " + this.tempC;
    }

    public CurrentWeather(JSONObject response) {
        JSONObject observation = response.optJSONObject("current_observation");
        // Returning here also skips sun_phase, even though that object sits at the top level of
        // the response.
        if (observation == null) {
            Logger.error("Weather.ResponseParse", "No current_observation found in weather query response");
            return;
        }
        this.description = observation.optString("weather");
        this.icon = WeatherData.WeatherIcon.fromCode(observation.optString("icon"));
        this.tempF = observation.optInt("temp_f", WeatherData.INVALID_VALUE);
        if (!WeatherValidator.isValidFahrenheit(this.tempF)) {
            this.tempF = WeatherData.INVALID_VALUE;
        }
        this.tempC = observation.optInt("temp_c", WeatherData.INVALID_VALUE);
        if (!WeatherValidator.isValidCelsius(this.tempC)) {
            this.tempC = WeatherData.INVALID_VALUE;
        }
        this.windDir = observation.optString("wind_dir");
        this.windDirection = WeatherData.WindDirection.fromAbbreviation(this.windDir);
        this.windKph = observation.optDouble("wind_kph", WeatherData.INVALID_VALUE);
        // Kept only for calm air with no recognised direction and exactly 0, or a speed above 0
        // and up to 408 kph; e.g. 0 with direction "N" resolved, or 410, both become invalid.
        if (!((this.windDirection == null && this.windKph == 0.0d) || (this.windKph > 0.0d && this.windKph <= 408.0d))) {
            this.windKph = WeatherData.INVALID_VALUE;
        }
        this.windMph = observation.optDouble("wind_mph", WeatherData.INVALID_VALUE);
        // Same rule as kph, with an upper bound of 253 mph.
        if (!((this.windDirection == null && this.windMph == 0.0d) || (this.windMph > 0.0d && this.windMph <= 253.0d))) {
            this.windMph = WeatherData.INVALID_VALUE;
        }
        this.visibilityKm = observation.optDouble("visibility_km", WeatherData.INVALID_VALUE);
        this.visibilityMi = observation.optDouble("visibility_mi", WeatherData.INVALID_VALUE);
        if (!WeatherValidator.isValidVisibility(this.visibilityKm)) {
            this.visibilityKm = WeatherData.INVALID_VALUE;
        }
        if (!WeatherValidator.isValidVisibility(this.visibilityMi)) {
            this.visibilityMi = WeatherData.INVALID_VALUE;
        }
        // When sun_phase, sunrise or sunset is absent, those int fields stay 0 rather than
        // INVALID_VALUE.
        JSONObject sunPhase = response.optJSONObject("sun_phase");
        if (sunPhase != null) {
            JSONObject sunrise = sunPhase.optJSONObject("sunrise");
            if (sunrise != null) {
                this.sunriseHour = sunrise.optInt("hour", WeatherData.INVALID_VALUE);
                this.sunriseMinute = sunrise.optInt("minute", WeatherData.INVALID_VALUE);
                // Sunrise must fall at hour 0 to 11 and minute 0 to 59; hour and minute are reset
                // together, so e.g. 12:05 invalidates both.
                if (!(this.sunriseHour >= 0 && this.sunriseHour < 12 && this.sunriseMinute >= 0 && this.sunriseMinute < 60)) {
                    this.sunriseHour = WeatherData.INVALID_VALUE;
                    this.sunriseMinute = WeatherData.INVALID_VALUE;
                }
            }
            JSONObject sunset = sunPhase.optJSONObject("sunset");
            if (sunset != null) {
                this.sunsetHour = sunset.optInt("hour", WeatherData.INVALID_VALUE);
                this.sunsetMinute = sunset.optInt("minute", WeatherData.INVALID_VALUE);
                // Sunset must fall at hour 12 to 23; both parts are reset together, as for
                // sunrise.
                if (!(12 <= this.sunsetHour && this.sunsetHour < 24 && this.sunsetMinute >= 0 && this.sunsetMinute < 60)) {
                    this.sunsetHour = WeatherData.INVALID_VALUE;
                    this.sunsetMinute = WeatherData.INVALID_VALUE;
                }
            }
        }
        this.feelsLikeF = observation.optInt("feelslike_f", WeatherData.INVALID_VALUE);
        if (!WeatherValidator.isValidFahrenheit(this.feelsLikeF)) {
            this.feelsLikeF = WeatherData.INVALID_VALUE;
        }
        this.feelsLikeC = observation.optInt("feelslike_c", WeatherData.INVALID_VALUE);
        if (!WeatherValidator.isValidCelsius(this.feelsLikeC)) {
            this.feelsLikeC = WeatherData.INVALID_VALUE;
        }
        // Strips the percent sign so e.g. "65%" parses to 65.0; an empty result becomes invalid
        // and non-numeric text is caught as NumberFormatException.
        CharSequence humidityText = TextUtils.replace(observation.optString("relative_humidity"), new String[]{"%"}, new String[]{""});
        try {
            this.humidity = TextUtils.isEmpty(humidityText) ? WeatherData.INVALID_VALUE : Double.parseDouble(humidityText.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            this.humidity = WeatherData.INVALID_VALUE;
        }
        if (!WeatherValidator.isValidPercent(this.humidity)) {
            this.humidity = WeatherData.INVALID_VALUE;
        }
        JSONObject displayLocation = observation.optJSONObject("display_location");
        if (displayLocation != null) {
            // city stays null when display_location is absent.
            this.city = displayLocation.optString("city");
        }
        // Epoch values are seconds, scaled to milliseconds; a missing value gives 0, the Date
        // epoch origin.
        this.localDate = new Date((long) (observation.optDouble("local_epoch", 0.0d) * 1000.0d));
        this.observationDate = new Date((long) (observation.optDouble("observation_epoch", 0.0d) * 1000.0d));
    }
}
