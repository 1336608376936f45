package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {

    private static JSONObject reply(String observation, String days) throws Exception {
        return new JSONObject("{\"current_observation\":" + observation
                + ",\"forecast\":{\"simpleforecast\":{\"forecastday\":" + days + "}}}");
    }

    @Test
    public void parsesConditionsAndDropsReadingsOutOfRange() throws Exception {
        WeatherData data = new WeatherData(reply(
                "{\"icon\":\"nt_chancerain\",\"temp_f\":100,\"temp_c\":100,\"wind_dir\":\"NW\",\"wind_mph\":12.5}",
                "[{\"icon\":\"xyz\",\"conditions\":\"Scattered Thunderstorms\",\"pop\":40,"
                        + "\"low\":{\"celsius\":20,\"fahrenheit\":68},\"high\":{\"celsius\":10,\"fahrenheit\":86},"
                        + "\"date\":{\"month\":2,\"day\":30,\"weekday\":\"Monday\"}}]"));

        // A night code names the same condition; 100 is a hot Fahrenheit day but no Celsius reading.
        assertEquals(WeatherData.WeatherIcon.CHANCE_OF_RAIN, data.currentWeather.icon);
        assertEquals(100, data.currentWeather.tempF);
        assertEquals(WeatherData.INVALID_VALUE, data.currentWeather.tempC);
        assertEquals(12.5, data.currentWeather.windMph, 0.0);

        DailyForecast day = data.forecasts.get(0);
        // An unknown icon code falls back to the conditions text.
        assertEquals(WeatherData.WeatherIcon.SCATTERED_THUNDERSTORM, day.getIcon());
        // A Celsius low above its high is dropped as a pair; the Fahrenheit pair is kept.
        assertEquals(WeatherData.INVALID_VALUE, day.getLowTempC());
        assertEquals(WeatherData.INVALID_VALUE, day.getHighTempC());
        assertEquals(68, day.getLowTempF());
        assertEquals(86, day.getHighTempF());
        assertEquals(40, day.getPop());
    }

    @Test
    public void replyWithoutForecastIsAParseError() throws Exception {
        try {
            new WeatherData(new JSONObject("{\"current_observation\":{\"icon\":\"sunny\"}}"));
            fail("parsed a reply without forecast");
        } catch (WeatherData.WeatherParseException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
