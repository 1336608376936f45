package local.server;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the horoscope service the zodiac fortune screen asks (POST of {"horo": the sign's
 * index 0-11, "date": "yyyy-MM-dd"}): it answers the sign's day, worked out from the sign and the
 * date, so a sign keeps its fortune for the day and gets another the next day. The shipped config
 * names it as http://127.0.0.1:8931/horoscope/api/daily.
 */
public final class HoroscopeServer {
    public static final String PATH = "/horoscope/api/daily";

    private static final String[] TIPS = {
            "A good day for a walk", "Call an old friend", "Try something new at lunch",
            "Finish what you started yesterday", "Say yes to an invitation", "Take a photo of the sky",
    };

    private HoroscopeServer() {
    }

    /** Answers the horoscope requests through the given server. */
    public static LocalServer install(LocalServer server) {
        return server.handle(PATH, "application/json", (method, path, query, body) -> answer(body));
    }

    private static String answer(String body) {
        try {
            JSONObject request = new JSONObject(body);
            int sign = request.getInt("horo");
            if (sign < 0 || sign > 11) {
                return "{\"meta\":{\"code\":400}}";
            }
            int seed = Math.abs((request.optString("date") + "/" + sign).hashCode());
            JSONObject ratings = new JSONObject();
            String[] kinds = {"Overall", "Love", "Career", "Health", "Money"};
            for (int i = 0; i < kinds.length; i++) {
                ratings.put(kinds[i], 1 + (seed >> (3 * i)) % 5);
            }
            JSONObject matches = new JSONObject()
                    .put("Love", (sign + 4 + seed % 3) % 12)
                    .put("Career", (sign + 8 + seed % 5) % 12)
                    .put("Friendship", (sign + 2 + seed % 7) % 12);
            JSONObject data = new JSONObject().put("tip", TIPS[seed % TIPS.length])
                    .put("ratings", ratings).put("matches", matches);
            return new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", data).toString();
        } catch (JSONException e) {
            return "{\"meta\":{\"code\":400}}";
        }
    }
}
