package com.bravoria.weather.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.SettingsStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherNotificationTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
    }

    private static String day(String icon, int low, int high) {
        return "{\"icon\":\"" + icon + "\",\"low\":{\"celsius\":" + (low - 32) * 5 / 9 + ",\"fahrenheit\":" + low + "},"
                + "\"high\":{\"celsius\":" + (high - 32) * 5 / 9 + ",\"fahrenheit\":" + high + "},\"pop\":10,"
                + "\"date\":{\"month\":5,\"day\":1,\"weekday\":\"Friday\"}}";
    }

    /** The weather query the app's start asked for (the service then sets its own next alarm). */
    private void startQuery() {
        Intent query;
        do {
            query = shadowOf(app).getNextStartedService();
        } while (query != null && !AcbWeatherNotificationService.class.getName().equals(query.getComponent().getClassName()));
        assertEquals("com.bravoria.weather.services.PollingService.QUERY_WEATHER", query.getAction());
        Robolectric.buildService(AcbWeatherNotificationService.class, query).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void todaysWeatherIsPostedAndTheNextQueryScheduled() throws Exception {
        // Today's weather, as a query earlier today left it.
        JSONObject record = new JSONObject();
        record.put("weather_result", new JSONObject("{\"current_observation\":{\"icon\":\"sunny\",\"temp_f\":70},"
                + "\"forecast\":{\"simpleforecast\":{\"forecastday\":[" + day("sunny", 60, 75) + "," + day("rain", 55, 65) + "]}}}"));
        record.put("record_time", System.currentTimeMillis());
        SettingsStore.createWithName(app, "com.bravoria.weather.plugin.weather").putString("weather", record.toString());

        startQuery();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(125);
        assertNotNull(notification);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // A tap on the notification opens the weather page.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.bravoria.weather.plugin.AcbWeatherActivity", opened.getComponent().getClassName());
    }

    @Test
    public void nothingIsPostedWithoutWeatherForToday() throws Exception {
        JSONObject record = new JSONObject();
        record.put("weather_result", new JSONObject("{\"forecast\":{\"simpleforecast\":{\"forecastday\":[" + day("sunny", 60, 75) + "]}}}"));
        record.put("record_time", System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
        SettingsStore.createWithName(app, "com.bravoria.weather.plugin.weather").putString("weather", record.toString());

        startQuery();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(125));
    }
}
