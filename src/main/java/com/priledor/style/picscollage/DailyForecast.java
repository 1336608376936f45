/*
 * Holds one day of forecast parsed from a JSON object: icon and condition text, low and high
 * temperatures in both scales, precipitation chance and date. The constructor checks each number
 * through WeatherValidator and swaps rejects for WeatherData.INVALID_VALUE. The getters just
 * return the stored values.
 */
package com.priledor.style.picscollage;

import org.json.JSONObject;

public final class DailyForecast {
    protected String conditions;
    protected int day;
    protected int highTempC;
    protected int highTempF;
    protected WeatherData.WeatherIcon icon;
    protected int lowTempC;
    protected int lowTempF;
    protected int month;
    protected int pop;
    protected String weekday;

    public final WeatherData.WeatherIcon getIcon() {
        return this.icon;
    }

    @Override
    public final String toString() {
        return "Condition: " + this.icon + " desc: " + this.conditions + " lowTempC: " + this.lowTempC + " lowTempF: " + this.lowTempF;
    }

    public final int getHighTempC() {
        return this.highTempC;
    }

    public final int getHighTempF() {
        return this.highTempF;
    }

    public final int getLowTempC() {
        return this.lowTempC;
    }

    public final int getLowTempF() {
        return this.lowTempF;
    }

    public final int getPop() {
        return this.pop;
    }

    public final String getWeekday() {
        return this.weekday;
    }

    public DailyForecast(JSONObject forecast) {
        this.icon = WeatherData.WeatherIcon.fromCode(forecast.optString("icon"));
        this.conditions = forecast.optString("conditions");
        // An unrecognised icon code falls back to matching the free-text conditions.
        if (this.icon == WeatherData.WeatherIcon.UNKNOWN) {
            this.icon = WeatherData.WeatherIcon.fromConditions(this.conditions);
        }
        // A missing low or high object leaves those int fields at 0, not INVALID_VALUE.
        JSONObject low = forecast.optJSONObject("low");
        if (low != null) {
            this.lowTempC = low.optInt("celsius", WeatherData.INVALID_VALUE);
            if (!WeatherValidator.isValidCelsius(this.lowTempC)) {
                this.lowTempC = WeatherData.INVALID_VALUE;
            }
            this.lowTempF = low.optInt("fahrenheit", WeatherData.INVALID_VALUE);
            if (!WeatherValidator.isValidFahrenheit(this.lowTempF)) {
                this.lowTempF = WeatherData.INVALID_VALUE;
            }
        }
        JSONObject high = forecast.optJSONObject("high");
        if (high != null) {
            this.highTempC = high.optInt("celsius", WeatherData.INVALID_VALUE);
            if (!WeatherValidator.isValidCelsius(this.highTempC)) {
                this.highTempC = WeatherData.INVALID_VALUE;
            }
            this.highTempF = high.optInt("fahrenheit", WeatherData.INVALID_VALUE);
            if (!WeatherValidator.isValidFahrenheit(this.highTempF)) {
                this.highTempF = WeatherData.INVALID_VALUE;
            }
        }
        // A low above the high invalidates both, e.g. low 25, high 18. The validity checks keep a
        // sentinel on one side from triggering the reset.
        if (this.lowTempC > this.highTempC && WeatherValidator.isValidCelsius(this.lowTempC) && WeatherValidator.isValidCelsius(this.highTempC)) {
            this.lowTempC = WeatherData.INVALID_VALUE;
            this.highTempC = WeatherData.INVALID_VALUE;
        }
        if (this.lowTempF > this.highTempF && WeatherValidator.isValidFahrenheit(this.lowTempF) && WeatherValidator.isValidFahrenheit(this.highTempF)) {
            this.lowTempF = WeatherData.INVALID_VALUE;
            this.highTempF = WeatherData.INVALID_VALUE;
        }
        this.pop = forecast.optInt("pop", WeatherData.INVALID_VALUE);
        // pop is a percentage, checked with the same rule as humidity.
        if (!WeatherValidator.isValidPercent((double) this.pop)) {
            this.pop = WeatherData.INVALID_VALUE;
        }
        JSONObject date = forecast.optJSONObject("date");
        if (date != null) {
            this.month = date.optInt("month", WeatherData.INVALID_VALUE);
            this.day = date.optInt("day", WeatherData.INVALID_VALUE);
            // Month and day are validated as a pair and reset together.
            if (!WeatherValidator.isValidDate(this.month, this.day)) {
                this.month = WeatherData.INVALID_VALUE;
                this.day = WeatherData.INVALID_VALUE;
            }
            this.weekday = date.optString("weekday");
        }
    }
}
