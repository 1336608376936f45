/*
 * Central singleton for the game center: on first use it requests the H5 game list, arms a one-off
 * notification alarm, seeds GameManager's coin count and subscribes to the return-from-lucky
 * event. Games come from the config's GameRecommend list. Launching one opens the game list
 * activity in a cleared task, then dispatches by packageId to GameManager, an activity intent, or
 * the H5 player fed from cached game infos. After a launch it logs analytics, records play data
 * and reschedules the daily reminder. Reported play time then feeds GamePointsManager and may
 * bring up a dialog offering a home-screen shortcut.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.text.format.DateUtils;
import android.webkit.URLUtil;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.Game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.vallara.h5game.AcbH5GameInfo;
import net.vallara.h5game.AcbH5GameInfoRequest;
import net.vallara.h5game.AcbH5GameInfoResponse;
import net.vallara.h5game.AcbH5GamePlay;
import net.vallara.h5game.AcbH5ResponseListener;

public final class GameCenterManager implements Receiver {
    /**
     * Broadcast to GameNotificationReceiver with init_noti set, built once in the constructor; it
     * is the only alarm cancelReminder cancels.
     */
    public PendingIntent alarmIntent;
    private List<Object> listeners = new ArrayList();
    /**
     * Wall-clock millis of the last lucky launch, -1 until one happens; onReceive subtracts it to
     * get minutes played.
     */
    private long launchTime = -1;
    /**
     * Set only by the lucky path of startGame; onReceive does nothing while it is null.
     */
    private Game currentGame;

    /**
     * Runs once, from InstanceHolder's static initializer, so all these side effects happen on the
     * first getInstance call.
     */
    private GameCenterManager() {
        // An unsupported device is only logged; construction carries on.
        if (!AcbH5GamePlay.isSupported()) {
            Logger.warn("Game not supported on this device");
        }

        loadGameList();

        H5GamePrefs.recordAppStartTime();

        Intent intent = new Intent(AppContext.get(), GameNotificationReceiver.class);
        intent.putExtra("init_noti", true);
        // Request code 3 keeps this PendingIntent apart from the daily one that
        // scheduleDailyReminder builds with code 0.
        alarmIntent = PendingIntent.getBroadcast(AppContext.get(), 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            try {
                // Fires once, HoursFromFirstUse hours after construction; a configured 24 gives
                // now + 86,400,000 ms. RTC does not wake a sleeping device, so delivery waits
                // until it is awake. Any exception from set is printed and ignored.
                am.set(AlarmManager.RTC, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(
                        ConfigManager.getInt(2, new String[]{"Application", "H5game", "Notification",
                                "NotificationForNotPlayed", "HoursFromFirstUse"})), alarmIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        GameManager gameManager = GameManager.getInstance();
        // The coin count comes from the coin source when one exists, otherwise from prefs under
        // gamelib_CURRENT_COIN, with 100 passed as the fallback argument.
        if (gameManager.hasCoinSource()) {
            gameManager.coin = gameManager.coinSource.getCount();
        } else {
            gameManager.coin = gameManager.prefs.getInt("gamelib_CURRENT_COIN", 100);
        }
        gameManager.pendingCoinReward = FeatureFlags.getFeatureInt(20, new String[]{"gamelibJackpot", "rewards", "reward"});

        // Subscribes so onReceive can log the lucky game's play time when it returns.
        EventBus.register("EVENT_BACK_FROM_LUCKY", this);
    }

    /**
     * The first call triggers construction through the holder class.
     */
    public static GameCenterManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * True when the H5 info cache holds at least one item; it starts no request.
     */
    public static boolean hasCachedGames() {
        return AcbH5GameInfoRequest.getCachedInfos().getItems().length > 0;
    }

    /**
     * The listener overrides nothing; findCachedInfo and hasCachedGames read
     * AcbH5GameInfoRequest's cache rather than this call's response.
     */
    public final void loadGameList() {
        new AcbH5GameInfoRequest().startForFullList(new AcbH5ResponseListener<AcbH5GameInfoResponse>() {});
    }

    final void refreshListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i);
        }
    }

    /**
     * Rebuilds the list from config on every call: each GameRecommend entry is cast to a Map and
     * turned into a Game in config order, then the list is dumped to the debug log.
     */
    public static List<Game> getRecommendedGames() {
        List<?> games = ConfigManager.getList("Application", "H5game", "GameCenter", "GameRecommend");
        List<Game> gameList = new ArrayList<>();
        for (int i = 0; i < games.size(); i++) {
            gameList.add(new Game((Map) games.get(i)));
        }

        logGames(gameList);

        return gameList;
    }

    /**
     * Builds one category per fixed name from BestCategories/<name> in config. The three arrays
     * are parallel, so index j pairs each name with its title and icon. Order must be an Integer
     * and Categories an ArrayList, or the casts throw. The result is sorted by ascending Order:
     * orders Sports 3, Casual 1, Arcade 4, Action 2 give Casual, Action, Sports, Arcade.
     */
    public static List<GameCategory> getBestCategories() {
        List<GameCategory> list = new ArrayList();
        String[] names = new String[]{"Sports", "Casual", "Arcade", "Action"};
        int[] titleRes = new int[]{Res.StringRes.sports, Res.StringRes.casual, Res.StringRes.arcade, Res.StringRes.action};
        int[] iconRes = new int[]{Res.DrawableRes.category_sports, Res.DrawableRes.category_casual, Res.DrawableRes.category_arcade, Res.DrawableRes.category_action};
        for (int j = 0; j < 4; j++) {
            String name = names[j];
            Map<String, ?> bestCategory = ConfigManager.getMap("Application", "H5game", "GameCenter", "BestCategories", name);
            int order = ((Integer) bestCategory.get("Order")).intValue();
            ArrayList categories = (ArrayList)bestCategory.get("Categories");
            GameCategory category = new GameCategory();
            category.name = name;
            category.order = order;
            category.categories = categories;
            category.iconRes = iconRes[j];
            category.titleRes = titleRes[j];
            list.add(category);
        }

        Collections.sort(list, new Comparator<GameCategory>() {
            @Override
            public int compare(GameCategory o1, GameCategory o2) {
                return o1.order > o2.order ? 1 : -1;
            }
        });

        return list;
    }

    /**
     * Debug dump with one line per game, as packageId-title : points.
     */
    private static void logGames(List<Game> games) {
        StringBuilder builder = new StringBuilder();
        for (Game game : games) {
            builder.append(game.packageId);
            builder.append("-");
            builder.append(game.title);
            builder.append(" : ");
            builder.append(GamePointsManager.getPoints(game));
            builder.append("\n");
        }
        Logger.debug("GameCenterManager", builder.toString());
    }

    /**
     * Linear search by packageId over a freshly built recommended list. It returns null when
     * nothing matches, and launchGame then ignores that null.
     */
    public static Game findGame(String gameId) {
        List<Game> games = getRecommendedGames();
        for (Game game : games) {
            if (game.packageId.equals(gameId)) {
                return game;
            }
        }
        return null;
    }

    public final void launchGameById(String gameId, String from) {
        Game game = findGame(gameId);
        launchGame(game, from);
    }

    /**
     * A null game is ignored. The game list is opened in a new, cleared task before the game
     * itself is started.
     */
    public final void launchGame(Game game, String from) {
        if (game == null) {
            return;
        }
        openGameCenter();
        startGame(game, from);
    }

    /**
     * Dispatches on packageId. The dice and slot-casino cases install a play-time listener on
     * GameManager before launching, because the reported time is what feeds logGameTime and the
     * shortcut tip. The lucky case starts an activity by action name and stores the launch time
     * and game for onReceive. Any other id needs a cached H5 info; without one the method returns
     * before the logging and bookkeeping at the end.
     */
    public final void startGame(final Game game, String from) {
        switch (game.packageId) {
            case "dice":
                GameManager.getInstance().playTimeListener = new PlayTimeListener() {
                    @Override
                    public void onPlayTimeReported(long time) {
                        Logger.debug("back from game : " + game + ", playedtime : " + time);
                        GamePointsManager.logGameTime(game, (int) time);
                        showShortcutTip(game);
                    }
                };
                GameManager.getInstance().launchGame(AppContext.get());
                break;
            case "lucky":
                Intent intent = new Intent(AppContext.get().getPackageName() + ".action.game.lucky");
                ActivityLauncher.startActivitySafely(AppContext.get(), intent);
                // Recorded after startActivitySafely returns; onReceive measures from this moment.
                launchTime = System.currentTimeMillis();
                currentGame = game;
                break;
            case "slot-casino":
                GameManager.getInstance().playTimeListener = new PlayTimeListener() {
                    @Override
                    public void onPlayTimeReported(long time) {
                        Logger.debug("back from game : " + game + ", playedtime : " + time);
                        GamePointsManager.logGameTime(game, (int) time);
                        showShortcutTip(game);
                    }
                };
                GameManager.getInstance().launchFeaturedGame(AppContext.get());
                break;
            default:
                AcbH5GameInfo info = findCachedInfo(game.packageId);
                if (info != null) {
                    playH5Game(AppContext.get(), info, new AcbH5GamePlay.PlayListener() {
                        // The anonymous listener only records its creation time, taken just before
                        // playH5Game runs.
                        long startTime = System.currentTimeMillis();
                    });
                } else {
                    return;
                }
        }

        // Runs on every path that launched a game.
        onGameExited();
        // from and game.title go into the h5game_played event as its from and name parameters.
        reportPlayed(from, game.title);
        GamePointsManager.recordPlayTime(game);
        GamePointsManager.logOpenGame(game);

    }

    /**
     * When AdManager reports ad-free, every placement name is empty and every vendor ad switch is
     * off; otherwise the names come from AdUnitIds. Local play and its auto-download are on in
     * both cases. Exceptions from building or starting are swallowed, so h5game_famobi_played is
     * logged only if startActivity returned normally.
     */
    private static void playH5Game(Context context, AcbH5GameInfo gameInfo, AcbH5GamePlay.PlayListener playListener) {
        try {
            new AcbH5GamePlay(context, gameInfo)
                    .setPlacement(AcbH5GamePlay.AdType.INTERSTITIAL, AdManager.getInstance().isAdFree() ? "" : AdUnitIds.getPlacementName("H5Games_EnterOrLeave"))
                    .setPlacement(AcbH5GamePlay.AdType.REWARDED_VIDEO, AdManager.getInstance().isAdFree() ? "" : AdUnitIds.getPlacementName("H5Games_RewardedVideo"))
                    .setPlacement(AcbH5GamePlay.AdType.BANNER_320_50, AdManager.getInstance().isAdFree() ? "" : AdUnitIds.getPlacementName("H5Games_Banner"))
                    .setVendorAdEnabled(!AdManager.getInstance().isAdFree(), !AdManager.getInstance().isAdFree())
                    .setLocalPlayEnabled(true)
                    .setLocalPlayAutoDownload(true)
                    .setLoadInterstitialAdOnStartOriginalGame(!AdManager.getInstance().isAdFree())
                    .setVendorAdBannerEnabled(!AdManager.getInstance().isAdFree())
                    .setAdListener(new AcbH5GamePlay.AdListener() {})
                    .startActivity(playListener);
            Analytics.logEvent("h5game_famobi_played");
        } catch (Exception e) {}
    }

    /**
     * Resets the notification day, then reschedules the daily reminder through the singleton.
     */
    private static void onGameExited() {
        H5GamePrefs.resetNotificationDay();

        GameCenterManager.getInstance().scheduleDailyReminder();
    }

    private static void reportPlayed(String from, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("from", from);
        params.put("name", name);
        Analytics.logEventMap("h5game_played", params);
    }

    /**
     * The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
     * CLEAR_TASK removes whatever the task held and leaves the list as its only activity.
     */
    private static void openGameCenter() {
        Intent intent = new Intent(AppContext.get(), GameListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppContext.get().startActivity(intent);
    }

    /**
     * Handles the one event the constructor registers. Play time is counted in whole minutes by
     * integer division: a return 150,000 ms after launch gives 150 s, then 2 minutes, and anything
     * under a minute gives 0.
     */
    @Override
    public void onReceive(String name, Broadcast broadcast) {
        switch (name) {
            case "EVENT_BACK_FROM_LUCKY":
                if (currentGame != null) {
                    int time = (int) ((System.currentTimeMillis() - launchTime) / 1000 / 60);
                    Logger.debug("back from game : lucky, playedtime : " + time);
                    GamePointsManager.logGameTime(currentGame, time);
                    showShortcutTip(currentGame);
                }
                break;
        }
    }

    /**
     * Gives up when a shortcut for this title was already made, when the tip has already been
     * shown twice, or when the icon URL is not valid. A show count of 1 still passes; 2 does not.
     * These records are keyed by title, not packageId.
     */
    private static void showShortcutTip(final Game game) {
        if (H5GamePrefs.isShortcutCreated(game.title) || H5GamePrefs.getShortcutShowCount(game.title) >= 2 || !URLUtil.isValidUrl(game.iconUrl)) {
            return;
        }

        // Loads the icon synchronously on the calling thread; a failed load ends the tip.
        Bitmap icon = ImageLoader2.getInstance().loadImageSync(game.iconUrl, (ImageOptions2) null);
        if (icon == null) {
            return;
        }

        final View view = View.inflate(AppContext.get(), Res.LayoutRes.h5game_shorcut_tip_alert, null);
        final AlertDialog dialog = new AlertDialog.Builder(AppContext.get(), Res.StyleRes.AppCompactLightDialogStyle)
                .setView(view)
                .create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Built on the application context, the dialog has no activity's window token, so it
        // takes the overlay window type that the app's other such windows use.
        dialog.getWindow().setType(WindowParamsFactory.createFullscreenParams().type);

        ImageView thumbnail = (ImageView) view.findViewById(Res.ViewIds.game_thumbnail);
        thumbnail.setImageBitmap(icon);

        TextView title = (TextView) view.findViewById(Res.ViewIds.title);
        title.setText(AppContext.get().getResources().getString(Res.StringRes.h5game_create_shortcut_tip_alert_title, game.title));

        view.findViewById(Res.ViewIds.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View addBtn = view.findViewById(Res.ViewIds.confirm_btn);
        addBtn.setBackgroundDrawable(DrawableUtils.createRippleDrawable(0xff2cbcff, DisplayUtils.dpToPx(10)));
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.get(), GameShortcutActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("gameId", game.packageId);
                String label = game.title;
                Bitmap bitmap = icon;
                // The shortcut id is built from the title, so pinning the same game again reuses
                // the same id.
                String shortcutId = "game_" + game.title;
                if (bitmap != null) {
                    // pinned shortcuts from Android O on, the launcher broadcast before
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Context context = AppContext.get();
                        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                            if (shortcutManager != null) {
                                shortcutManager.requestPinShortcut(new ShortcutInfo.Builder(context, shortcutId)
                                        .setIcon(Icon.createWithBitmap(bitmap)).setShortLabel(label)
                                        .setIntent(intent).build(), null);
                            }
                        }
                    } else {
                        // Launchers before O take a bitmap scaled to the system app icon size;
                        // duplicate false asks them not to add a second copy.
                        int size = (int) AppContext.get().getResources().getDimension(android.R.dimen.app_icon_size);
                        Bitmap scaledIcon = Bitmap.createScaledBitmap(bitmap, size, size, false);
                        Intent installIntent = new Intent();
                        installIntent.putExtra("android.intent.extra.shortcut.INTENT", intent);
                        installIntent.putExtra("android.intent.extra.shortcut.NAME", label);
                        installIntent.putExtra("android.intent.extra.shortcut.ICON", scaledIcon);
                        installIntent.putExtra("duplicate", false);
                        installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                        AppContext.get().sendBroadcast(installIntent);
                    }
                }
                // Marked as created on every click of the add button, whichever branch ran, so the
                // tip is not offered again for this title.
                H5GamePrefs.setShortcutCreated(game.title);
                dialog.dismiss();
                Analytics.logEvent("h5game_shortcut_alert_add_clicked", "GameName", game.title);
            }
        });

        // The show count and show event are recorded only if show succeeds; a failure is printed
        // and leaves the count unchanged.
        try {
            dialog.show();
            H5GamePrefs.incrementShortcutShowCount(game.title);
            Analytics.logEvent("h5game_shortcut_alert_show");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the first-use alarm, then sets one alarm a day from now if NotificationForPlayed is
     * enabled. Request code 0 with FLAG_UPDATE_CURRENT matches the same PendingIntent on every
     * call, so AlarmManager replaces the earlier alarm. Playing at 10:00 and again at 18:00 leaves
     * a single alarm, at 18:00 the next day.
     */
    public final void scheduleDailyReminder() {

        cancelReminder();

        if (!isPlayedReminderEnabled()) {
            return;
        }

        Intent alarmIntent = new Intent(AppContext.get(), GameNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.get(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);

        try {
            am.set(AlarmManager.RTC, new Date().getTime() + DateUtils.DAY_IN_MILLIS, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the constructor's alarmIntent; a null field or a missing AlarmManager makes it
     * do nothing.
     */
    private void cancelReminder() {
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(alarmIntent);
            }
        }
    }

    /**
     * Config switch read under Notification/NotificationForPlayed; scheduleDailyReminder checks
     * it.
     */
    public static boolean isPlayedReminderEnabled() {
        return ConfigManager.getBoolean(false, new String[]{"Application", "H5game", "Notification", "NotificationForPlayed", "Enabled"});
    }

    public static boolean isNotPlayedReminderEnabled() {
        return ConfigManager.getBoolean(false, new String[]{"Application", "H5game", "Notification", "NotificationForNotPlayed", "Enabled"});
    }

    /**
     * Linear scan of the cached infos by game ID. It returns null when the cache lacks the game,
     * and startGame then returns without launching.
     */
    public static AcbH5GameInfo findCachedInfo(String gameId) {
        AcbH5GameInfo[] infos = AcbH5GameInfoRequest.getCachedInfos().getItems();
        for (int i = 0; i < infos.length; i++) {
            if (infos[i].getGameID().equals(gameId)) {
                return infos[i];
            }
        }
        return null;
    }

    /**
     * Preloads the placement that playH5Game sets as its interstitial.
     */
    public static void preloadEnterOrLeaveAd() {
        AdUnitIds.preload(1, "H5Games_EnterOrLeave", 2);
    }

    public interface GameCallback {
    }

    /**
     * The JVM initializes this class, and so builds the instance, once, on the first getInstance
     * call.
     */
    static final class InstanceHolder {
        private static final GameCenterManager instance = new GameCenterManager();
    }

}
