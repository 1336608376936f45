package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One weather query result: the current conditions and the daily forecasts, parsed from the
 * "data" object of the weather server's reply. rawJson keeps that object so it can be cached and
 * parsed again later.
 */
public final class WeatherData {
    /** Held by any numeric field that is missing or out of range. */
    public static final int INVALID_VALUE = -999;

    public final JSONObject rawJson;
    public final CurrentWeather currentWeather;
    public final List<DailyForecast> forecasts = new ArrayList<>();

    public WeatherData(JSONObject data) throws WeatherParseException {
        if (data == null) {
            throw new WeatherParseException("No weather data");
        }
        this.rawJson = data;
        JSONObject forecast = data.optJSONObject("forecast");
        JSONObject simpleForecast = forecast == null ? null : forecast.optJSONObject("simpleforecast");
        JSONArray days = simpleForecast == null ? null : simpleForecast.optJSONArray("forecastday");
        if (days == null) {
            throw new WeatherParseException("No forecastday found in weather query response");
        }
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.optJSONObject(i);
            if (day != null) {
                forecasts.add(new DailyForecast(day));
            }
        }
        this.currentWeather = new CurrentWeather(data);
    }

    @Override
    public final String toString() {
        return "Current: " + currentWeather + " forecasts: " + forecasts;
    }

    public static final class WeatherParseException extends Exception {
        public WeatherParseException(String message) {
            super(message);
        }
    }

    /** A weather condition, from the server's icon code or, failing that, its conditions text. */
    public enum WeatherIcon {
        SUNNY("sunny", "Sunny"),
        MOSTLY_SUNNY("mostlysunny", "Mostly Sunny"),
        PARTLY_SUNNY("partlysunny", "Partly Sunny"),
        CLEAR("clear", "Clear"),
        WARM("warm", "Warm"),
        CLOUDY("cloudy", "Cloudy"),
        MOSTLY_CLOUDY("mostlycloudy", "Mostly Cloudy"),
        PARTLY_CLOUDY("partlycloudy", "Partly Cloudy"),
        OVERCAST("overcast", "Overcast"),
        DRIZZLE("drizzle", "Drizzle"),
        RAIN("rain", "Rain"),
        CHANCE_OF_RAIN("chancerain", "Chance of Rain"),
        RAIN_SHOWER("rainshower", "Rain Showers"),
        STORM("storm", "Storm"),
        CHANCE_OF_STORM("chancestorm", "Chance of a Storm"),
        FLURRIES("flurries", "Flurries"),
        CHANCE_OF_FLURRY("chanceflurries", "Chance of Flurries"),
        SNOW("snow", "Snow"),
        CHANCE_OF_SNOW("chancesnow", "Chance of Snow"),
        SNOW_SHOWER("snowshower", "Snow Showers"),
        THUNDERSTORM("tstorms", "Thunderstorm"),
        CHANCE_OF_THUNDERSTORM("chancetstorms", "Chance of a Thunderstorm"),
        SCATTERED_THUNDERSTORM("scatteredtstorms", "Scattered Thunderstorms"),
        SLEET("sleet", "Sleet"),
        CHANCE_OF_SLEET("chancesleet", "Chance of Sleet"),
        FOG("fog", "Fog"),
        HAZY("hazy", "Haze"),
        UNKNOWN("unknown", "Unknown");

        private final String code;
        private final String conditions;

        WeatherIcon(String code, String conditions) {
            this.code = code;
            this.conditions = conditions;
        }

        /** Night codes carry an "nt_" prefix and mean the same condition. */
        public static WeatherIcon fromCode(String code) {
            if (TextUtils.isEmpty(code)) {
                return UNKNOWN;
            }
            String plain = code.toLowerCase(Locale.US);
            if (plain.startsWith("nt_")) {
                plain = plain.substring(3);
            }
            for (WeatherIcon icon : values()) {
                if (icon.code.equals(plain)) {
                    return icon;
                }
            }
            return UNKNOWN;
        }

        public static WeatherIcon fromConditions(String conditions) {
            if (TextUtils.isEmpty(conditions)) {
                return UNKNOWN;
            }
            for (WeatherIcon icon : values()) {
                if (icon.conditions.equalsIgnoreCase(conditions.trim())) {
                    return icon;
                }
            }
            return UNKNOWN;
        }
    }

    /** Compass wind directions; calm or variable wind has none. */
    public enum WindDirection {
        N("North"), NNE, NE, ENE, E("East"), ESE, SE, SSE, S("South"), SSW, SW, WSW, W("West"), WNW, NW, NNW;

        private final String fullName;

        WindDirection() {
            this(null);
        }

        WindDirection(String fullName) {
            this.fullName = fullName;
        }

        public static WindDirection fromAbbreviation(String abbreviation) {
            if (TextUtils.isEmpty(abbreviation)) {
                return null;
            }
            for (WindDirection direction : values()) {
                if (direction.name().equalsIgnoreCase(abbreviation) || abbreviation.equalsIgnoreCase(direction.fullName)) {
                    return direction;
                }
            }
            return null;
        }
    }
}
