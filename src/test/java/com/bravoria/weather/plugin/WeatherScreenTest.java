package com.bravoria.weather.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.priledor.style.picscollage.R;

import local.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {

    private static String text(AcbWeatherActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theNotificationsPageShowsTheServersWeatherAndForecast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer server = WeatherNotificationTest.weatherServer();
        try {
            // The user taps the weather notification; the page asks the weather server again.
            WeatherNotificationTest.notifyWeather(app).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            AcbWeatherActivity page = Robolectric.buildActivity(AcbWeatherActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            for (int i = 0; i < 500 && text(page, R.id.tv_temperature).isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("F", text(page, R.id.tv_F_C));
            assertEquals("80°", text(page, R.id.tv_temperature));
            // The day's range takes in the current reading: 80 is above the forecast high of 75.
            assertEquals("80°", text(page, R.id.tv_temperature_high));
            assertEquals("60°", text(page, R.id.tv_temperature_low));
            assertEquals("40%", text(page, R.id.tv_rain_rate));
            assertEquals(3, ((RecyclerView) page.findViewById(R.id.rv_forecast)).getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }
}
