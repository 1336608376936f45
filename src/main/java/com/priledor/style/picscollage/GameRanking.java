/*
 * Ranks the recommended games using data from GamePointsManager: by last play time, keeping only
 * played games and at most the ten most recent, or by points over all games. Both methods
 * bubble-sort a value list and the game list in step, so each value stays paired with its game at
 * the same index.
 */
package com.priledor.style.picscollage;

import com.game.Game;

import java.util.ArrayList;
import java.util.List;

public final class GameRanking {
    public static List<Game> getTopPlayedGames() {
        List<Game> allGames = GameCenterManager.getRecommendedGames();
        List<Game> games = new ArrayList();
        List<Long> playTimes = new ArrayList();
        for (Game game : allGames) {
            long playTime = GamePointsManager.getLastPlayTime(game);
            if (playTime > 0) {
                games.add(game);
                playTimes.add(Long.valueOf(playTime));
            }
        }
        int k = 0;
        // Removing element j and reinserting it at j + 1 swaps two neighbours, which yields
        // descending order with ties left in place; times [5, 9] become [9, 5].
        while (k < games.size()) {
            int j = 0;
            while (j < games.size() - 1 - k) {
                if (playTimes.get(j).longValue() < playTimes.get(j + 1).longValue()) {
                    playTimes.add(j + 1, playTimes.remove(j));
                    games.add(j + 1, games.remove(j));
                }
                j++;
            }
            k++;
        }
        // With more than ten games, a new list holding the first ten is returned; otherwise the
        // working list itself.
        return games.size() > 10 ? new ArrayList(games.subList(0, 10)) : games;
    }

    public static List<Game> getGamesSortedByScore() {
        List<Game> allGames = GameCenterManager.getRecommendedGames();
        List<Integer> scores = new ArrayList();
        for (Game game : allGames) {
            scores.add(Integer.valueOf(GamePointsManager.getPoints(game)));
        }
        int k = 0;
        while (k < allGames.size()) {
            int j = 0;
            while (j < allGames.size() - 1 - k) {
                if (scores.get(j).intValue() < scores.get(j + 1).intValue()) {
                    scores.add(j + 1, scores.remove(j));
                    // The swaps reorder the list object returned by getRecommendedGames, and that
                    // same object is returned.
                    allGames.add(j + 1, allGames.remove(j));
                }
                j++;
            }
            k++;
        }
        return allGames;
    }

    public static boolean hasPlayTime(Game game) {
        return GamePointsManager.getLastPlayTime(game) > 0;
    }
}
