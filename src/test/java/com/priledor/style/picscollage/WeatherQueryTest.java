package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import local.server.LocalServer;
import local.server.WeatherServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WeatherQueryTest {
    private LocalServer server;
    private final List<Object[]> results = new ArrayList<>();

    /** The weather server is this machine's, as the shipped config names it ("libCommons": "Domain", "AppID" 12). */
    @Before
    public void setUp() throws Exception {
        server = new LocalServer(LocalServer.PORT);
        new WeatherServer(server, 12).place(31.23041, 121.47369, "{\"current_observation\":{\"icon\":\"snow\",\"temp_c\":-3},"
                + "\"forecast\":{\"simpleforecast\":{\"forecastday\":[{\"icon\":\"snow\"}]}}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object[] query() throws InterruptedException {
        return query(31.23041, 121.47369);
    }

    private Object[] query(double lat, double lon) throws InterruptedException {
        new WeatherQuery(lat, lon, (success, data) -> results.add(new Object[]{success, data})).start();
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    @Test
    public void weatherComesFromTheServerForTheGivenPlace() throws Exception {
        Object[] result = query();

        assertEquals(true, result[0]);
        WeatherData data = (WeatherData) result[1];
        assertEquals(WeatherData.WeatherIcon.SNOW, data.currentWeather.icon);
        assertEquals(-3, data.currentWeather.tempC);
        // The place goes with four decimals, and the app ID as the number it is.
        String request = server.requests().get(0);
        assertTrue(request, request.contains("31.2304") && request.contains("121.4737") && request.contains("app_id=12"));
    }

    @Test
    public void aPlaceTheServerDoesNotKnowIsAFailureWithoutData() throws Exception {
        Object[] result = query(48.8566, 2.3522);

        assertFalse((Boolean) result[0]);
        assertNull(result[1]);
    }

    /** The place is not known yet and the saved weather is yesterday's: the query fails. */
    @Test
    public void withNoPlaceAndOnlyYesterdaysWeatherSavedTheQueryFails() throws Exception {
        WeatherProvider provider = new WeatherProvider(RuntimeEnvironment.getApplication(),
                (success, data) -> results.add(new Object[]{success, data}));
        provider.getStore().putString("weather", new JSONObject()
                .put("weather_result", new JSONObject("{\"current_observation\":{\"icon\":\"snow\",\"temp_c\":-3},"
                        + "\"forecast\":{\"simpleforecast\":{\"forecastday\":[{\"icon\":\"snow\"}]}}}"))
                .put("record_time", System.currentTimeMillis() - 24 * 60 * 60 * 1000L).toString());

        provider.query();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertFalse((Boolean) results.get(0)[0]);
    }
}
