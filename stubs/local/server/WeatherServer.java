package local.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the weather query server the app calls ("libCommons"/"Domain" +
 * "/app{AppID}/weather/query?location=[lat,lon]..."): it answers the weather of the known place nearest
 * to the asked coordinates (within a tenth of a degree), as {"data":{current_observation,
 * forecast}}, or {"response":{"error":"unknown place"}} for a place it does not know.
 */
public final class WeatherServer {
    private final Map<double[], String> places = new ConcurrentHashMap<>();

    public WeatherServer(LocalServer server, int appId) {
        server.handle("/app" + appId + "/weather/query", "application/json", (method, path, query, body) -> {
            // The place comes as location=[lat,lon].
            java.util.regex.Matcher location = java.util.regex.Pattern.compile("location=\\[([-0-9.]+),([-0-9.]+)\\]")
                    .matcher(query == null ? "" : java.net.URLDecoder.decode(query, "UTF-8"));
            double lat = location.find() ? Double.parseDouble(location.group(1)) : Double.NaN;
            double lon = lat == lat ? Double.parseDouble(location.group(2)) : Double.NaN;
            for (Map.Entry<double[], String> place : places.entrySet()) {
                if (Math.abs(place.getKey()[0] - lat) < 0.1 && Math.abs(place.getKey()[1] - lon) < 0.1) {
                    return "{\"data\":" + place.getValue() + "}";
                }
            }
            return "{\"response\":{\"error\":\"unknown place\"},\"data\":{}}";
        });
    }

    /** The weather at a place: {"current_observation":{...},"forecast":{"simpleforecast":{"forecastday":[...]}}}. */
    public WeatherServer place(double lat, double lon, String weather) {
        places.put(new double[]{lat, lon}, weather);
        return this;
    }
}
