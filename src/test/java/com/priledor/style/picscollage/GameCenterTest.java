package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import local.server.LocalServer;

import net.vallara.h5game.AcbH5GameActivity;
import net.vallara.h5game.AcbH5GameInfoRequest;
import net.vallara.h5game.AcbH5GameInfoResponse;
import net.vallara.h5game.AcbH5ResponseListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameCenterTest {
    private LocalServer server;
    private Application app;

    private static String category(int order) {
        return "{\"Order\":" + order + ",\"Categories\":[\"Arcade\"]}";
    }

    /** The game server is the local one ("libCommons", "Domain"); the game center's lists come from the app config. */
    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        Field config = ManifestMetaReader.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, JsonUtils.toMap("{\"libCommons\":{\"Domain\":\"" + server.url() + "\"},"
                + "\"Application\":{\"H5game\":{\"GameCenter\":{"
                + "\"GameRecommend\":[{\"package_id\":\"snake\",\"default_coins\":0,\"islandscape\":false}],"
                + "\"BestCategories\":{\"Sports\":" + category(1) + ",\"Casual\":" + category(2) + ",\"Arcade\":" + category(3)
                + ",\"Action\":" + category(4) + "}},"
                + "\"Notification\":{\"NotificationForPlayed\":{\"Enabled\":true,"
                + "\"List\":[{\"title\":\"Play again\",\"message\":\"Snake misses you\"},{\"title\":\"Day 2\",\"message\":\"m\"}]}}}}}"));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        Field config = ManifestMetaReader.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    private void loadServerList() throws InterruptedException {
        final List<AcbH5GameInfoResponse> answers = new ArrayList<>();
        new AcbH5GameInfoRequest().startForFullList(new AcbH5ResponseListener<AcbH5GameInfoResponse>() {
            @Override
            public void onSuccess(AcbH5GameInfoResponse response) {
                answers.add(response);
            }
        });
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void gameListShowsTheFeaturedGameAndPlaysIt() throws Exception {
        String page = server.url() + "/games/snake/index.html";
        server.serve("/h5game/list", "application/json", "{\"items\":[{\"id\":\"snake\",\"title\":\"Snake\","
                + "\"categories\":[\"Arcade\"],\"url\":\"" + page + "\"}]}");
        loadServerList();

        GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
        RecyclerView games = list.findViewById(R.id.recycler_view);
        games.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        games.layout(0, 0, 1080, 1920);
        // The featured banner holds the first game, then the best categories.
        assertEquals(1, games.getAdapter().getItemViewType(0));
        assertEquals(3, games.getAdapter().getItemViewType(1));

        games.getChildAt(0).findViewById(R.id.play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AcbH5GameActivity.class.getName(), started.getComponent().getClassName());
    }

    private void serveSnake() throws InterruptedException {
        server.serve("/h5game/list", "application/json", "{\"items\":[{\"id\":\"snake\",\"title\":\"Snake\","
                + "\"categories\":[\"Arcade\"],\"url\":\"" + server.url() + "/games/snake/index.html\"}]}");
        loadServerList();
    }

    private String nextStarted() {
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void diceAndSlotPagesOpenWithTheCoinBalance() {
        GameManager.getInstance().launchGame(app);
        Intent dice = shadowOf(app).getNextStartedActivity();
        assertEquals(1, dice.getIntExtra("INTENT_KEY_START_GAME_POSITION", 0));
        GameCreditActivity center = Robolectric.buildActivity(GameCreditActivity.class, dice).setup().get();
        assertEquals("100", ((TextView) center.findViewById(R.id.coin_count)).getText().toString());
        assertTrue(center.gameViewPager.getCurrentFragment() instanceof DiceGameFragment);

        GameManager.getInstance().launchFeaturedGame(app);
        center = Robolectric.buildActivity(GameCreditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(center.gameViewPager.getCurrentFragment() instanceof SlotMachineFragment);
    }

    @Test
    public void offlineTheGamesWaitOnTheNoNetworkPage() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GameManager.getInstance().launchFeaturedGame(app);
        Intent offline = shadowOf(app).getNextStartedActivity();
        assertEquals(NoNetworkActivity.class.getName(), offline.getComponent().getClassName());
        NoNetworkActivity page = Robolectric.buildActivity(NoNetworkActivity.class, offline).setup().get();

        page.findViewById(R.id.no_network_root_view).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        page.findViewById(R.id.no_network_root_view).performClick();
        Intent retried = shadowOf(app).getNextStartedActivity();
        assertEquals(GameCreditActivity.class.getName(), retried.getComponent().getClassName());
        assertEquals(3, retried.getIntExtra("INTENT_KEY_START_GAME_POSITION", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void shortcutOpensTheGameCenterAndItsGame() throws Exception {
        serveSnake();
        GameShortcutActivity shortcut = Robolectric.buildActivity(GameShortcutActivity.class,
                new Intent(app, GameShortcutActivity.class).putExtra("gameId", "snake")).setup().get();
        // The game center opens under the game.
        assertEquals(AcbH5GameActivity.class.getName(), nextStarted());
        assertEquals(GameListActivity.class.getName(), nextStarted());
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void dailyReminderIsPostedAndItsTapOpensTheGameList() throws Exception {
        new GameNotificationReceiver().onReceive(app, new Intent(app, GameNotificationReceiver.class));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Play again", shadowOf(reminder).getContentTitle().toString());

        // The tap comes back to the receiver, which opens the game list (no game named in the config).
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        new GameNotificationReceiver().onReceive(app, tap);
        assertEquals(GameListActivity.class.getName(), nextStarted());
    }

    @Test
    public void aBestCategoryOpensItsGames() throws Exception {
        serveSnake();
        GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
        RecyclerView games = list.findViewById(R.id.recycler_view);
        games.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        games.layout(0, 0, 1080, 1920);

        // The first of the best categories (Sports, which takes Arcade games here).
        CategoryItemView sports = findFirst((android.view.ViewGroup) games.getChildAt(1), CategoryItemView.class);
        sports.findViewById(R.id.root_view).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GameCategoryActivity.class.getName(), opened.getComponent().getClassName());

        GameCategoryActivity category = Robolectric.buildActivity(GameCategoryActivity.class, opened).setup().get();
        RecyclerView categoryGames = category.findViewById(R.id.recycler_view);
        // A header row, then Snake.
        assertEquals(2, categoryGames.getAdapter().getItemCount());
        assertTrue(!category.isFinishing());
    }

    private static <T> T findFirst(android.view.ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof android.view.ViewGroup) {
                T found = findFirst((android.view.ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
