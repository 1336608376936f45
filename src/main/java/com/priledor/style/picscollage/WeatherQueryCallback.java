/*
 * Receives a weather query outcome: success flag and parsed data, or null.
 */
package com.priledor.style.picscollage;

public interface WeatherQueryCallback {

    void onWeatherResult(boolean success, WeatherData weatherResponse);
}
