package com.bravoria.weather.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.R;

import java.util.Calendar;

import local.server.LocalServer;
import local.server.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The weather notification: the weather service's query to the weather server (this machine's, as the shipped config names it). */
@RunWith(RobolectricTestRunner.class)
public class WeatherNotificationTest {
    private static final double LAT = 40.7128;
    private static final double LON = -74.0060;
    private Application app;
    private LocalServer server;

    private static String day(String icon, int low, int high) {
        return "{\"icon\":\"" + icon + "\",\"low\":{\"celsius\":" + (low - 32) * 5 / 9 + ",\"fahrenheit\":" + low + "},"
                + "\"high\":{\"celsius\":" + (high - 32) * 5 / 9 + ",\"fahrenheit\":" + high + "},\"pop\":40,"
                + "\"date\":{\"month\":5,\"day\":1,\"weekday\":\"Friday\"}}";
    }

    /** The weather server knows the place the device is at: rain now, sunny tomorrow, then cloudy. */
    static LocalServer weatherServer() throws Exception {
        LocalServer server = new LocalServer(LocalServer.PORT);
        new WeatherServer(server, 12).place(LAT, LON, "{\"current_observation\":{\"icon\":\"rain\",\"temp_f\":80,\"temp_c\":26},"
                + "\"forecast\":{\"simpleforecast\":{\"forecastday\":[" + day("rain", 60, 75) + "," + day("sunny", 55, 65) + ","
                + day("cloudy", 50, 62) + "]}}}");
        return server;
    }

    /** The next start of the weather service that the app asked for runs, as the system runs it. */
    private static void runService(Application app) {
        Intent query;
        do {
            query = shadowOf(app).getNextStartedService();
        } while (!AcbWeatherNotificationService.class.getName().equals(query.getComponent().getClassName()));
        Robolectric.buildService(AcbWeatherNotificationService.class, query).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user let the app know the place (Android asked at the first run). The app's start asks
     * the weather service for a query while the device is still finding where it is; then the
     * device has its fix, and the service's next alarm goes off: its query to the weather server
     * posts notification 125, which is returned.
     */
    static Notification notifyWeather(Application app) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        runService(app);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LON);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (AcbWeatherNotificationService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarm.operation.send();
            }
        }
        runService(app);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 500 && shadowOf(manager).getNotification(125) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(manager).getNotification(125);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = weatherServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theServersWeatherForThePlaceIsPostedAndItsTapOpensTheWeatherPage() throws Exception {
        Notification notification = notifyWeather(app);
        assertNotNull(notification);
        assertTrue(server.requests().stream().anyMatch(request -> request.contains("/app12/weather/query")));

        // Until 18:00 it tells today's weather, then tomorrow's.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        boolean evening = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18;
        assertEquals(evening ? "Tomorrow" : "Today", ((TextView) shown.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(evening ? "65°" : "75°", ((TextView) shown.findViewById(R.id.tv_temperature_high)).getText().toString());
        assertEquals(evening ? "55°" : "60°", ((TextView) shown.findViewById(R.id.tv_temperature_low)).getText().toString());
        // All of it shows in the collapsed notification's 64dp.
        shown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(shown.getMeasuredHeight() <= 64 * app.getResources().getDisplayMetrics().density);

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AcbWeatherActivity.class.getName(), opened.getComponent().getClassName());
    }
}
