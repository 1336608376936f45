package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import local.server.LocalServer;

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

    /** The weather server is the local one: the app's setting ("libCommons", "Domain") points at it. */
    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        AppContext.context = RuntimeEnvironment.getApplication();
        Field config = ManifestMetaReader.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, JsonUtils.toMap("{\"libCommons\":{\"Domain\":\"" + server.url() + "\",\"AppID\":12}}"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object[] query() throws InterruptedException {
        new WeatherQuery(31.23041, 121.47369, (success, data) -> results.add(new Object[]{success, data})).start();
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.get(0);
    }

    /** Leaves the app config as it was for the tests that follow. */
    @After
    public void forgetConfig() throws Exception {
        Field config = ManifestMetaReader.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    @Test
    public void weatherComesFromTheServerForTheGivenPlace() throws Exception {
        server.serve("/app12/weather/query", "application/json", "{\"data\":{\"current_observation\":{\"icon\":\"snow\",\"temp_c\":-3},"
                + "\"forecast\":{\"simpleforecast\":{\"forecastday\":[{\"icon\":\"snow\"}]}}}}");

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
    public void serverErrorIsAFailureWithoutData() throws Exception {
        server.serve("/app12/weather/query", "application/json", "{\"response\":{\"error\":\"quota\"},\"data\":{}}");

        Object[] result = query();

        assertFalse((Boolean) result[0]);
        assertNull(result[1]);
    }
}
