package local.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the H5 game server the game center calls (the app's "libCommons"/"Domain"): it
 * lists its games at /h5game/list as {"items":[{"id","title","categories","url"}]}, each url
 * pointing at the game's page on this server (/games/ID/index.html), and serves those pages.
 */
public final class H5GameServer {
    private final Map<String, String[]> games = new ConcurrentHashMap<>();

    public H5GameServer(LocalServer server) {
        String base = server.url();
        server.handle("/h5game/list", "application/json", (method, path, query, body) -> {
            StringBuilder items = new StringBuilder();
            for (Map.Entry<String, String[]> game : games.entrySet()) {
                items.append(items.length() == 0 ? "" : ",").append("{\"id\":\"").append(game.getKey())
                        .append("\",\"title\":\"").append(game.getValue()[0]).append("\",\"categories\":[\"")
                        .append(String.join("\",\"", java.util.Arrays.copyOfRange(game.getValue(), 1, game.getValue().length)))
                        .append("\"],\"url\":\"").append(base).append("/games/").append(game.getKey()).append("/index.html\"}");
            }
            return "{\"items\":[" + items + "]}";
        });
        server.handle("/games/*", "text/html", (method, path, query, body) -> {
            String[] parts = path.split("/");
            String[] game = parts.length == 4 && "index.html".equals(parts[3]) ? games.get(parts[2]) : null;
            return game == null ? null : "<html><head><title>" + game[0] + "</title></head><body>" + game[0] + "</body></html>";
        });
    }

    /** Adds a game to the list, with its title and categories. */
    public H5GameServer addGame(String id, String title, String... categories) {
        String[] entry = new String[categories.length + 1];
        entry[0] = title;
        System.arraycopy(categories, 0, entry, 1, categories.length);
        games.put(id, entry);
        return this;
    }
}
