/*
 * Writes each message to Logger4.debug under the LibWeather tag, printing null as "null".
 */
package com.priledor.style.picscollage;

public final class WeatherLog {

    public static void log(String msg) {
        Logger4.debug("LibWeather", String.valueOf(msg));
    }

}
