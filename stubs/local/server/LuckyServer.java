package local.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the lucky draw's roll server (the app config's Application/Game/LuckyGame/
 * RemoteUrl), served by LocalServer: new LocalServer(LocalServer.PORT).handle("/lucky/roll",
 * "application/json", new LuckyServer(catalogue, random)).
 *
 * Each roll is a POST of the player's chances left, {"remain_count": n}. The server draws what the
 * grab won and answers {"data": {"item": ..., "frag_index": ..., "frag": ...}}: one of the
 * catalogue's prizes (every prize as likely, then any of its pieces, which is named by the prize
 * and its number from 01: "25egift01" is piece 0), "grab" (five grabs more) or "empty". A roll with
 * no chance left, or a body that is not such JSON, is refused with the item "error".
 * LuckyServer.pictures(server) serves the catalogue's pictures.
 */
public final class LuckyServer implements LocalServer.Handler {
    private final List<String> prizes;
    private final Map<String, Integer> pieceCounts;
    private final Random random;

    /** catalogue: each prize type with the number of its pieces. */
    public LuckyServer(Map<String, Integer> catalogue, Random random) {
        this.prizes = new ArrayList<>(catalogue.keySet());
        this.pieceCounts = catalogue;
        this.random = random;
    }

    /** Serves the pictures that the config names for the prizes, their pieces and the effects (/lucky/...png) as plain placeholders. */
    public static LocalServer pictures(LocalServer server) {
        return server.handleBytes("/lucky/*", "image/png", ResourceServer::placeholder);
    }

    @Override
    public String answer(String method, String path, String query, String body) {
        JSONObject data = new JSONObject();
        try {
            int remaining = "POST".equals(method) ? new JSONObject(body).optInt("remain_count", 0) : 0;
            if (remaining <= 0) {
                data.put("item", "error");
            } else {
                draw(data);
            }
            return new JSONObject().put("data", data).toString();
        } catch (JSONException e) {
            return "{\"data\":{\"item\":\"error\"}}";
        }
    }

    private synchronized void draw(JSONObject data) throws JSONException {
        int roll = random.nextInt(prizes.size() + 2);
        if (roll == prizes.size()) {
            data.put("item", "grab");
        } else if (roll > prizes.size()) {
            data.put("item", "empty");
        } else {
            String prize = prizes.get(roll);
            int index = random.nextInt(pieceCounts.get(prize));
            data.put("item", prize);
            data.put("frag_index", index);
            data.put("frag", String.format("%s%02d", prize, index + 1));
        }
    }
}
