/*
 * Keeps a per-game point count and play timestamps in a shared CachedPreferences store, keyed by
 * fixed prefixes plus the game's packageId. The log methods look up a point delta in ConfigManager
 * for the game's type and event. addPoints then clamps the result, saves it and notifies
 * GameCenterManager's listeners.
 */
package com.priledor.style.picscollage;

import com.game.Game;

public final class GamePointsManager {

    /**
     * The first read seeds the store with game.defaultCoins, so later reads return the saved
     * value.
     */
    public static int getPoints(final Game game) {
        if (CachedPreferences.getInstance("com.abc.gamecenter_games").contains("PREF_KEY_GAME_POINT_SUFFIX" + game.packageId)) {
            return CachedPreferences.getInstance("com.abc.gamecenter_games").getInt("PREF_KEY_GAME_POINT_SUFFIX" + game.packageId, 4);
        }
        CachedPreferences.getInstance("com.abc.gamecenter_games").putInt2("PREF_KEY_GAME_POINT_SUFFIX" + game.packageId, game.defaultCoins);
        return game.defaultCoins;
    }

    private static void addPoints(final Game game, final int deltaPoint) {
        int point = getPoints(game);
        int newPoint = point + deltaPoint;
        // Clamps the result to 0..24; for example, 20 plus 7 saves 24, and 3 minus 5 saves 0.
        if (newPoint >= 24) {
            newPoint = 24;
        }
        if (newPoint <= 0) {
            newPoint = 0;
        }
        CachedPreferences.getInstance("com.abc.gamecenter_games").putInt2("PREF_KEY_GAME_POINT_SUFFIX" + game.packageId, newPoint);

        GameCenterManager.getInstance().refreshListeners();

        Logger.debug("game point change from " + point + " to " + newPoint);
    }

    /**
     * Stores the current time as both the overall last play time and this game's last play time,
     * and resets this game's not-clicked recommendation count to 0.
     */
    static void recordPlayTime(final Game game) {
        CachedPreferences.getInstance("com.abc.gamecenter_games").putLong2("PREF_KEY_LAST_PLAY_TIME_ALL", System.currentTimeMillis());
        CachedPreferences.getInstance("com.abc.gamecenter_games").putLong2("PREF_KEY_LAST_PLAY_TIME_PREFIX" + game.packageId, System.currentTimeMillis());
        CachedPreferences.getInstance("com.abc.gamecenter_games").putInt2("PREF_KEY_GAME_RECOMMEND_NOT_CLICKED_PREFIX" + game.packageId, 0);
    }

    /**
     * Returns -1 if the game was never played. Reads fallbackStorage when preferences is null.
     */
    public static long getLastPlayTime(final Game game) {
        CachedPreferences preferences = CachedPreferences.getInstance("com.abc.gamecenter_games");
        // Reads the same key that recordPlayTime writes.
        String key = "PREF_KEY_LAST_PLAY_TIME_PREFIX" + game.packageId;
        if (preferences.preferences == null) {
            return preferences.fallbackStorage.getLong(key, -1L);
        }
        return preferences.preferences.getLong(key, -1L);
    }

    static void logOpenGame(final Game game) {
        addPoints(game, ConfigManager.getInt(2, new String[]{"Application", "H5game", "GameCenter", "GameCoins", getGameType(game), "Add_OpenGame"}));
    }

    /**
     * Position 0 reads Add_GameTime_1, positions 1 to 4 read Add_GameTime_1-5, and 5 and above
     * read Add_GameTime_5; negative positions change nothing.
     */
    public static void logGameTime(final Game game, final int selectedPosition) {
        if (selectedPosition == 0) {
            addPoints(game, ConfigManager.getInt(0, new String[]{"Application", "H5game", "GameCenter", "GameCoins", getGameType(game), "Add_GameTime_1"}));
        } else if (selectedPosition > 0 && selectedPosition < 5) {
            addPoints(game, ConfigManager.getInt(1, new String[]{"Application", "H5game", "GameCenter", "GameCoins", getGameType(game), "Add_GameTime_1-5"}));
        } else if (selectedPosition >= 5) {
            addPoints(game, ConfigManager.getInt(3, new String[]{"Application", "H5game", "GameCenter", "GameCoins", getGameType(game), "Add_GameTime_5"}));
        }
    }

    /**
     * Picks the config path segment from the isFarmobi flag.
     */
    private static String getGameType(final Game game) {
        if (game.isFarmobi) {
            return "FarmobiGame";
        } else {
            return "NativeGame";
        }
    }
}
