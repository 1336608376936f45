package com.priledor.style.picscollage;

/**
 * Range checks for values read from a weather reply: a value outside what can occur on Earth is
 * taken as a bad reading.
 */
public final class WeatherValidator {

    public static boolean isValidCelsius(int celsius) {
        return celsius >= -90 && celsius <= 60;
    }

    public static boolean isValidFahrenheit(int fahrenheit) {
        return fahrenheit >= -130 && fahrenheit <= 140;
    }

    public static boolean isValidVisibility(double visibility) {
        return visibility >= 0.0d;
    }

    public static boolean isValidPercent(double percent) {
        return percent >= 0.0d && percent <= 100.0d;
    }

    private static final int[] DAYS_IN_MONTH = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static boolean isValidDate(int month, int day) {
        return month >= 1 && month <= 12 && day >= 1 && day <= DAYS_IN_MONTH[month - 1];
    }
}
