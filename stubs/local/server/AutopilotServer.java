package local.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Autopilot console server (the maker's A/B-testing service; the app's
 * Application/Autopilot/ConsoleUrl): POST /autopilot/v3/get with {"capacity":[topic ids]} is
 * answered {"data":{"topics":{id: topic}}} with the topics asked for, as the console file holds
 * them ({"topics":{id:{"topic_id","topic_type","variations":{name:{"value"}}}}}). The file is read
 * at every request, so a variant set in it is served from then on.
 */
public final class AutopilotServer {

    /** Serves the topics of the console file at the given path. */
    public AutopilotServer(LocalServer server, Path consoleFile) {
        server.handle("/autopilot/v3/get", "application/json", (method, path, query, body) -> {
            try {
                JSONObject console = new JSONObject(new String(Files.readAllBytes(consoleFile), StandardCharsets.UTF_8))
                        .optJSONObject("topics");
                JSONArray asked = new JSONObject(body).optJSONArray("capacity");
                JSONObject topics = new JSONObject();
                for (int i = 0; asked != null && console != null && i < asked.length(); i++) {
                    if (console.has(asked.getString(i))) {
                        topics.put(asked.getString(i), console.getJSONObject(asked.getString(i)));
                    }
                }
                return new JSONObject().put("data", new JSONObject().put("topics", topics)).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }
}
