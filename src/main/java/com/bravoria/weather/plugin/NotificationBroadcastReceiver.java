/*
 * Receives broadcasts about the weather notification and logs analytics for each event: pushed,
 * clicked or cancelled. The shared preference "NotificationShowTime" links these events. A push
 * stores its time only when the value is 0, and a click or cancel turns the elapsed time into a
 * display duration and resets the value to 0. Repeated pushes before a click or cancel therefore
 * measure from the first push.
 */
package com.bravoria.weather.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.priledor.style.picscollage.Analytics3;
import com.priledor.style.picscollage.WeatherAnalytics;
import com.priledor.style.picscollage.WeatherLog;
import com.priledor.style.picscollage.WeatherSettings;

import java.util.HashMap;
import java.util.Map;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("weather_notification_cancelled".equals(action)) {
			// Cached time display in S
            long cancelTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("NotificationShowTime", 0);
            // Zero means no show time was recorded, so no duration is logged, but the cancel event
            // is still counted below.
            if (cancelTime != 0) {
                // Converts milliseconds to whole seconds; for example, a notification shown 90,500
                // ms ago gives "90s".
                long timeSpend = (System.currentTimeMillis() - cancelTime) / 1000;
                Map<String, String> map = new HashMap<String, String>();
                WeatherLog.log("Weather_Notification_DisplayTimeByCancel : " + timeSpend + "s");
                // Resetting to 0 lets the next push record a fresh start time.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("NotificationShowTime", 0).apply();
                map.put("DisplayTimeByCancel", timeSpend + "s");
                Analytics3.logEvent("WeatherNotificationDisplay", map);
            }
            WeatherLog.log("Weather_Notification_Cancelled");
            Analytics3.logEventWithPairs("WeatherNotificationEvent", "Cancelled", "1");
        } else if ("weather_notification_clicked".equals(action)) {
            Analytics3.logEventWithPairs("WeatherNotificationEvent", "ClickCount", "1");
            WeatherAnalytics.logNotificationTime("Click");
            // Cached time display in S
            long clickTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("NotificationShowTime", 0);
            if (clickTime != 0) {
                long timeSpend = (System.currentTimeMillis() - clickTime) / 1000;
                WeatherLog.log("Weather_Notification_DisplayTimeByClick : " + timeSpend + "s");
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("NotificationShowTime", 0).apply();
                Map<String, String> map = new HashMap<String, String>();
                map.put("DisplayTimeByClick", timeSpend + "s");
                Analytics3.logEvent("WeatherNotificationDisplay", map);
            }
            // Opens the weather page after logging, whether or not a show time existed.
            WeatherSettings.openWeatherPage(context);
		} else if ("weather_notification_showed".equals(action)) {
			Analytics3.logEventWithPairs("WeatherNotificationEvent", "PushCount", "1");
			WeatherAnalytics.logNotificationTime("Push");
			// Remember when the notification was first shown
			long showTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("NotificationShowTime", 0);
			// Keeps an existing time so that the duration covers the notification's earliest push.
			if (showTime == 0) {
                showTime = System.currentTimeMillis();
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("NotificationShowTime", showTime).apply();
            }
		}
	}

}
