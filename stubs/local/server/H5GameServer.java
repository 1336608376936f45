package local.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the H5 game server the game center calls (the app's "libCommons"/"Domain"): it
 * lists its games at /h5game/list as {"items":[{"id","title","categories","url","small_icon_url"}]},
 * each url pointing at the game's page on this server (/games/ID/index.html), and serves those
 * pages, and each game's icon (/h5game/icons/ID.png, the config's own games' too) as a plain
 * placeholder. It hosts the H5 games that the shipped config's game center recommends
 * (GameRecommend).
 */
public final class H5GameServer {
    private final Map<String, String[]> games = Collections.synchronizedMap(new LinkedHashMap<>());

    public H5GameServer(LocalServer server) {
        String base = server.url();
        server.handle("/h5game/list", "application/json", (method, path, query, body) -> {
            StringBuilder items = new StringBuilder();
            synchronized (games) {
                for (Map.Entry<String, String[]> game : games.entrySet()) {
                    items.append(items.length() == 0 ? "" : ",").append("{\"id\":\"").append(game.getKey())
                            .append("\",\"title\":\"").append(game.getValue()[0]).append("\",\"categories\":[\"")
                            .append(String.join("\",\"", java.util.Arrays.copyOfRange(game.getValue(), 1, game.getValue().length)))
                            .append("\"],\"url\":\"").append(base).append("/games/").append(game.getKey()).append("/index.html\"")
                            .append(",\"small_icon_url\":\"").append(base).append("/h5game/icons/").append(game.getKey()).append(".png\"}");
                }
            }
            return "{\"items\":[" + items + "]}";
        });
        server.handle("/games/*", "text/html", (method, path, query, body) -> {
            String[] parts = path.split("/");
            String[] game = parts.length == 4 && "index.html".equals(parts[3]) ? games.get(parts[2]) : null;
            return game == null ? null : "<html><head><title>" + game[0] + "</title></head><body>" + game[0] + "</body></html>";
        });
        server.handleBytes("/h5game/icons/*", "image/png", ResourceServer::placeholder);
        addGame("snake", "Snake", "Arcade").addGame("racer", "Racer", "Racing")
                .addGame("puzzle", "Block Puzzle", "Puzzle").addGame("football", "Football", "Sports");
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
