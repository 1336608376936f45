/*
 * Turns weather-feature events into named events with string parameters and passes them to
 * Analytics3. These events cover query start, success and failure, location failures, notification
 * timing, and forecast and element clicks. Most methods also write a line through WeatherLog. No
 * state is kept between calls: each method builds its own parameters. WeatherProvider reports
 * query outcomes here, and WeatherLocator reports location failures.
 */
package com.priledor.style.picscollage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class WeatherAnalytics {

    public static long startTime;
    public static long successTime;


    /**
     * Records the position as the single CancelPosition parameter of a WeatherInfoEvent.
     */
    public static void logCancelPosition(String pos) {
        WeatherLog.log("Weather_Info_CancelPosition : " + pos);
        Map<String, String> params = new HashMap<>();
        params.put("CancelPosition", pos);
        Analytics3.logEvent("WeatherInfoEvent", params);
    }

    /**
     * 天气请求
     */
    public static void logQueryStart() {
        Analytics3.logEventWithPairs(
                "Weather_Query",
                "Behavior", "Start");
    }

    public static void logQuerySuccess() {
        WeatherLog.log("Weather_Query_Success");
        Analytics3.logEventWithPairs(
                "Weather_Query",
                "Behavior", "Success");
    }

    /**
     * The reason is folded into the Behavior value, so a failure passed "GetLocation" is recorded
     * as "Fail_GetLocation".
     */
    public static void logQueryFail(String msg) {
        Analytics3.logEventWithPairs(
                "Weather_Query",
                "Behavior", "Fail_" + msg);
    }

    static void logLocationFailed(String reason) {
        Analytics3.logEventWithPairs(
                "Weather_LocationFailed",
                "Failed", reason
        );
    }

    // Notification 推送通知时间段
    public static void logNotificationTime(String from) {
        // Puts the current local time into a half-hour slot: at 14:45 the value is "14:30-15:00",
        // and at 14:10 it is "14:00-14:30". The key is the caller's label plus "Time".
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        Map<String, String> params = new HashMap<>();
        if (minute >= 30) {
            WeatherLog.log(from + "Time - "
                    + hour + ":30-" + (hour + 1) + ":00");
            params.put(from + "Time", hour + ":30-" + (hour + 1) + ":00");
        } else {
            WeatherLog.log(from + "Time - "
                    + hour + ":00-" + hour + ":30");
            params.put(from + "Time", hour + ":00-" + hour + ":30");
        }
        Analytics3.logEvent("WeatherNotificationEvent", params);
    }

    // Forecast Clicked
    public static void logForecastClicked(int index, String date) {
        // The index goes into the key, not the value, so index 2 gives the key "Forecast2Clicked"
        // mapped to the date.
        WeatherLog.log("Forecast" + index + "Clicked" + " - " + date);
        Map<String, String> params = new HashMap<>();
        params.put("Forecast" + index + "Clicked", date);
        Analytics3.logEvent("WeatherForecastEvent", params);
    }

    public static void logElementClicked(String from) {
        WeatherLog.log("WeatherElementClicked" + " - " + from);
        Analytics3.logEventWithPairs("WeatherElementEvent", "ElementName", from);
    }
}
