/*
 * Small helpers for the assistive-key menu. One opens the screenshot activity, and three scan
 * lists for the first match of a rule. The menu uses them to choose the first recent app it knows
 * and the first special games to show.
 */
package com.priledor.style.picscollage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.game.Game;

import java.util.List;

public final class AssistiveKeyActions {
    public Context context;

    public AssistiveKeyActions(Context context) {
        this.context = context;
    }

    /**
     * Starts ScreenshotActivity only on Lollipop or later; on older releases it does nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void launchPanel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent(context, ScreenshotActivity.class);

            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // the flag is added only in that case.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Walks the packages in list order and returns the first one that QuickAppManager has an entry
     * for. Returns null on an empty list or when no package matches.
     */
    public static AppInfo findFirstApp(List<String> last) {
        for (String pkgName : last) {
            AppInfo app = QuickAppManager.getInstance().getQuickApp(pkgName);
            if (app != null) {
                return app;
            }
        }
        return null;
    }

    /**
     * Picks the first game whose packageId is exactly "1" and whose title is non-empty; otherwise
     * returns null.
     */
    public static Game findFeaturedGame(List<Game> games) {
        for (Game game : games) {
            if (TextUtils.equals("1", game.packageId) && !TextUtils.isEmpty(game.title)) {
                return game;
            }
        }
        return null;
    }

    /**
     * The outer loop follows the order of topGames, so the highest-ranked match wins. The element
     * returned comes from topGames, not from games.
     */
    public static Game findCommonGame(List<Game> topGames, List<Game> games) {
        for (Game topGame : topGames) {
            for (Game game : games) {
                if (TextUtils.equals(topGame.title, game.title)) {
                    return topGame;
                }
            }
        }
        return null;
    }
}
