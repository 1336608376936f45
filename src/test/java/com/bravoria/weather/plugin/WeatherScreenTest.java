package com.bravoria.weather.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppContext2;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.SettingsStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherScreenTest {

    private static String day(String icon, int low, int high) {
        return "{\"icon\":\"" + icon + "\",\"low\":{\"celsius\":" + (low - 32) * 5 / 9 + ",\"fahrenheit\":" + low + "},"
                + "\"high\":{\"celsius\":" + (high - 32) * 5 / 9 + ",\"fahrenheit\":" + high + "},\"pop\":40,"
                + "\"date\":{\"month\":5,\"day\":1,\"weekday\":\"Friday\"}}";
    }

    private static String text(AcbWeatherActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherPageShowsTodaysWeatherAndTheForecast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        AppContext2.setContext(app);
        // Today's weather, as a query earlier today left it (no place is known yet, so the page reads it).
        JSONObject record = new JSONObject();
        record.put("weather_result", new JSONObject("{\"current_observation\":{\"icon\":\"rain\",\"temp_f\":80,\"temp_c\":26},"
                + "\"forecast\":{\"simpleforecast\":{\"forecastday\":[" + day("rain", 60, 75) + "," + day("sunny", 55, 65) + ","
                + day("cloudy", 50, 62) + "]}}}"));
        record.put("record_time", System.currentTimeMillis());
        SettingsStore.createWithName(app, "com.bravoria.weather.plugin.weather").putString("weather", record.toString());

        // Opened the way the weather notification opens it.
        Intent intent = new Intent().setClassName(app, "com.bravoria.weather.plugin.AcbWeatherActivity");
        AcbWeatherActivity page = Robolectric.buildActivity(AcbWeatherActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("F", text(page, R.id.tv_F_C));
        assertEquals("80°", text(page, R.id.tv_temperature));
        // The day's range takes in the current reading: 80 is above the forecast high of 75.
        assertEquals("80°", text(page, R.id.tv_temperature_high));
        assertEquals("60°", text(page, R.id.tv_temperature_low));
        assertEquals("40%", text(page, R.id.tv_rain_rate));
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.rv_forecast)).getAdapter().getItemCount());
    }
}
