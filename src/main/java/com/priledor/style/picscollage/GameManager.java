/*
 * Singleton holding mini-game session state: the coin balance, start times, seconds played and
 * play counts for three slots, and listeners for coin and play-time changes. The launch methods
 * reset session state and open GameCreditActivity, or open NoNetworkActivity when the gated
 * network check fails. markStart and markStop run on a background HandlerThread and lock on the
 * manager, which keeps the timing lists consistent with resetCounters. finishGame ends a session:
 * it reports play minutes, releases a rewarded ad and stops all three timers. Coins come from
 * coinSource when one is set, otherwise from a stored preference.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class GameManager {
    private static GameManager instance;
    /**
     * Cached balance; getCoin refreshes it from storage, while addCoins adds to this cached value
     * without rereading, so the balance should be loaded with getCoin before coins are added.
     */
    int coin;
    protected boolean coinChanged;
    /**
     * Listener for the current session only; addCoins does nothing while it is null, and
     * finishGame clears it.
     */
    CoinListener coinListener;
    /**
     * Extra listeners, notified only when no coinSource is set.
     */
    private ArrayList<CoinListener> coinListeners = new ArrayList();
    Countable coinSource;
    Handler handler;
    protected boolean gameRunning = false;
    Marker marker;
    protected int lastCoinDelta = 0;
    /**
     * Amount that GameRewardListener credits when a rewarded ad pays out.
     */
    int pendingCoinReward = 0;
    PlayTimeListener playTimeListener;
    /**
     * The three timing lists stay null until the first resetCounters, then always hold exactly
     * three entries, one per slot.
     */
    private ArrayList<Integer> playCounts;
    private ArrayList<Long> playedSeconds;
    AppPrefs prefs = AppPrefs.getInstance();
    private ArrayList<Long> startTimes;

    private GameManager() {
        // A dedicated background thread; Handler posts run there one at a time in the order
        // posted, so a markStart and a later markStop for a slot are applied in sequence.
        HandlerThread thread = new HandlerThread("game_info", 0);
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    public static synchronized GameManager getInstance() {
        GameManager gameManager;
        synchronized (GameManager.class) {
            if (instance == null) {
                instance = new GameManager();
            }
            gameManager = instance;
        }
        return gameManager;
    }

    final boolean hasCoinSource() {
        return this.coinSource != null;
    }

    /**
     * With a coinSource the balance comes from it; otherwise it comes from the
     * gamelib_CURRENT_COIN preference, which yields 100 when the key is absent. Either result is
     * cached in coin.
     */
    public final int getCoin() {
        if (hasCoinSource()) {
            this.coin = this.coinSource.getCount();
        } else {
            this.coin = this.prefs.getInt("gamelib_CURRENT_COIN", 100);
        }
        return this.coin;
    }

    /**
     * Slot position 1 travels in the intent extra; launchFeaturedGame uses 3, and
     * NoNetworkActivity falls back to 2 if the extra is missing.
     */
    public final void launchGame(Context context) {
        if (NetworkUtils.isNetworkConnectedIfEnabled(context)) {
            launchGameActivity(context, 1);
        } else {
            launchNoNetworkActivity(context, 1);
        }
    }

    public final void launchFeaturedGame(Context context) {
        if (NetworkUtils.isNetworkConnectedIfEnabled(context)) {
            launchGameActivity(context, 3);
        } else {
            launchNoNetworkActivity(context, 3);
        }
    }

    protected final boolean isGameRunning() {
        return this.gameRunning;
    }

    /**
     * Resets the coin flags and the timing lists before starting, so each new session begins with
     * three zeroed slots. The transition can only be overridden for an Activity context, since
     * overridePendingTransition is an Activity method.
     */
    protected final void launchGameActivity(Context context, int startPosition) {
        Intent intent = new Intent(context, GameCreditActivity.class);
        intent.putExtra("INTENT_KEY_START_GAME_POSITION", startPosition);
        resetGameState();
        ActivityLauncher.startActivitySafely(context, intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(GameRes.AnimRes.gamelib_alpha_in, GameRes.AnimRes.gamelib_alpha_out);
        }
    }

    /**
     * Unlike launchGameActivity, this leaves session state alone and forwards the position so
     * NoNetworkActivity can pass it on once a connection is back.
     */
    private static void launchNoNetworkActivity(Context context, int startPosition) {
        Intent intent = new Intent(context, NoNetworkActivity.class);
        intent.putExtra("INTENT_KEY_START_GAME_POSITION", startPosition);
        ActivityLauncher.startActivitySafely(context, intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(GameRes.AnimRes.gamelib_alpha_in, GameRes.AnimRes.gamelib_alpha_out);
        }
    }

    /**
     * Synchronized on the manager, the same monitor the timing runnables take, so a reset cannot
     * interleave with markStart or markStop. The size() == 3 checks elsewhere rely on this loop
     * adding exactly three zero entries.
     */
    private synchronized void resetCounters() {
        if (this.startTimes == null) {
            this.startTimes = new ArrayList();
        }
        if (this.playedSeconds == null) {
            this.playedSeconds = new ArrayList();
        }
        if (this.playCounts == null) {
            this.playCounts = new ArrayList();
        }
        this.startTimes.clear();
        this.playedSeconds.clear();
        this.playCounts.clear();
        for (int i = 0; i < 3; i++) {
            this.startTimes.add(Long.valueOf(0));
            this.playedSeconds.add(Long.valueOf(0));
            this.playCounts.add(Integer.valueOf(0));
        }
    }

    /**
     * Does nothing before the first reset; after that, index must be 0..2. For example, a count of
     * 1 at index 2 with delta 5 becomes 6.
     */
    protected final void addPlayCount(int index, int delta) {
        if (this.playCounts != null) {
            int oldCount = this.playCounts.get(index).intValue();
            this.playCounts.set(index, Integer.valueOf(oldCount + delta));
        }
    }

    /**
     * Stores the current wall-clock time in milliseconds as the slot's start time on the
     * background thread, and skips the update if the lists are not set up yet.
     */
    protected final void markStart(final int index) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                synchronized (GameManager.this) {
                    if (GameManager.this.startTimes != null && GameManager.this.startTimes.size() == 3) {
                        GameManager.this.startTimes.set(index, Long.valueOf(System.currentTimeMillis()));
                    }
                }
            }
        });
    }

    protected final void markStop(final int index) {
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                synchronized (GameManager.this) {
                    if (GameManager.this.startTimes != null && GameManager.this.playedSeconds != null && GameManager.this.startTimes.size() == 3 && GameManager.this.playedSeconds.size() == 3) {
                        long startTime = GameManager.this.startTimes.get(index).longValue();
                        // A start time of zero means the slot was never started or was already
                        // stopped, so a repeated markStop adds nothing.
                        if (startTime > 0) {
                            long currentPlayedSeconds = GameManager.this.playedSeconds.get(index).longValue();
                            // Integer division drops partial seconds: a start at 10,000 ms and a
                            // stop at 12,750 ms adds 2 seconds.
                            long duration = (System.currentTimeMillis() - startTime) / 1000;
                            GameManager.this.startTimes.set(index, Long.valueOf(0));
                            GameManager.this.playedSeconds.set(index, Long.valueOf(currentPlayedSeconds + duration));
                        }
                    }
                }
            }
        });
    }

    private void resetGameState() {
        this.coinChanged = false;
        this.gameRunning = false;
        resetCounters();
    }

    /**
     * Runs the end-of-session steps in order: drop the coin listener, report play time once,
     * release the rewarded ad, then queue timer stops for all three slots.
     */
    protected final void finishGame() {
        this.coinListener = null;
        if (this.playTimeListener != null) {
            Context context = AppContext.getContext();
            SettingsStore prefs = SettingsStore.createWithName(context, "game_credit");
            // If the start-time key is missing, the current time is used, so the elapsed part
            // comes out near zero.
            long startTime = prefs.getLong("PREF_KEY_PLAY_GAME_START_TIME", System.currentTimeMillis());
            long previousPlayTime = SettingsStore.createWithName(context, "game_credit").getLong("game_credit", 0);
            // previousPlayTime is added to a millisecond difference, so it is counted in
            // milliseconds. Example: now minus start is 90,000 ms, plus 30,000 gives 120,000 ms,
            // and / 1000 / 60 reports 2 minutes.
            long currentSessionTime = System.currentTimeMillis();
            // Total play time in minutes
            this.playTimeListener.onPlayTimeReported((long) (((float) (((currentSessionTime + previousPlayTime) - startTime) * 1.0f)) / 1000.0f / 60.0f));
            // Cleared so that each registered listener receives at most one report.
            this.playTimeListener = null;
        }
        this.coinChanged = false;
        List<RewardAdBase> rewardVideoAds2 = AdUnitIds.getAdInstances("H5Games_RewardedVideo", 3);
        // The ad is released only when exactly one non-null instance comes back.
        if (rewardVideoAds2 != null && rewardVideoAds2.size() == 1 && rewardVideoAds2.get(0) != null) {
            rewardVideoAds2.get(0).release();
        }
        // markStop only posts work to the handler, so playedSeconds is updated after this method
        // has returned.
        if (this.playedSeconds != null && this.playedSeconds.size() == 3) {
            markStop(0);
            markStop(1);
            markStop(2);
        }
    }

    /**
     * Ignored while no session listener is set. A change that would make the balance negative is
     * dropped whole: with a balance of 5, a delta of -10 does nothing and a delta of -5 gives 0. A
     * delta of 0 still sets coinChanged and notifies listeners.
     */
    protected final void addCoins(int delta) {
        if (this.coinListener == null) {
            return;
        }
        if (this.coin + delta >= 0) {
            this.coinChanged = true;
            this.coin += delta;
            this.lastCoinDelta = delta;
            // The preference is written, and the extra listeners are told, only when no coinSource
            // supplies the balance.
            if (!hasCoinSource()) {
                this.prefs.putInt("gamelib_CURRENT_COIN", this.coin);
                Iterator it = this.coinListeners.iterator();
                while (it.hasNext()) {
                    ((CoinListener) it.next()).onCoinChanged(this.coin);
                }
            }
            if (this.coinListener != null) {
                this.coinListener.onCoinChanged(this.coin);
            }
        }
    }

    /**
     * Builds the jackpot stake choices. With no config list, it returns six built-in coin stakes
     * of 5 to 200, each with chance 50 and 100 as the default, already in ascending order. With a
     * config list, each entry's percent outside 0..100 becomes 50 (150 gives 50), a missing value
     * becomes 0, and the options are sorted by ascending value.
     */
    public static List<PickerOption> getJackpotItems() {
        List<Map> stakeConfigs = ConfigManager.getConfigList("gamelibJackpot", "dicestake");
        List<PickerOption> options = new ArrayList();
        if (stakeConfigs == null || stakeConfigs.isEmpty()) {
            options.add(new PickerOption("coin", 5, 50, false));
            options.add(new PickerOption("coin", 10, 50, false));
            options.add(new PickerOption("coin", 30, 50, false));
            options.add(new PickerOption("coin", 50, 50, false));
            options.add(new PickerOption("coin", 100, 50, true));
            options.add(new PickerOption("coin", 200, 50, false));
        } else {
            if (stakeConfigs != null) {
                for (Map stakeConfig : stakeConfigs) {
                    int chance = MapReader.getInt(stakeConfig, 50, "percent");
                    if (chance > 100 || chance < 0) {
                        chance = 50;
                    }
                    options.add(new PickerOption("coin", MapReader.getInt(stakeConfig, 0, "value"), chance, MapReader.getBoolean(stakeConfig, false, "isdefault")));
                }
            }
            Collections.sort(options, new Comparator<PickerOption>() {
                @Override
                public final int compare(PickerOption first, PickerOption second) {
                    return first.value - second.value;
                }
            });
        }
        return options;
    }
}
