package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import local.server.H5GameServer;
import local.server.LocalServer;

import net.vallara.h5game.AcbH5GameActivity;
import net.vallara.h5game.AcbH5GameInfoRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

/** The game center as the shipped config sets it up, with the game server on this machine. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameCenterTest {
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(LocalServer.PORT);
        new H5GameServer(server);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String nextStarted() {
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    /** The system delivers the broadcast the game center's alarm asked for, and the user taps its notification. */
    private GameListActivity openFromReminder(Intent alarm) {
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification(GameNotificationReceiver.class.getName().hashCode());
        assertFalse(shadowOf(reminder).getContentTitle().toString().isEmpty());
        GameListActivity center = tap(reminder);
        // Nothing was cached at this test's start, so the center asked the server for its list; the next opening shows it.
        for (int i = 0; i < 300 && AcbH5GameInfoRequest.getCachedInfos().getItems().length == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        center.finish();
        return tap(reminder);
    }

    private GameListActivity tap(Notification reminder) {
        try {
            reminder.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(GameListActivity.class.getName(), list.getComponent().getClassName());
        return Robolectric.buildActivity(GameListActivity.class, list).setup().get();
    }

    private static RecyclerView games(GameListActivity center) {
        RecyclerView games = center.findViewById(R.id.recycler_view);
        games.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        games.layout(0, 0, 1080, 1920);
        return games;
    }

    @Test
    public void theFirstReminderOpensTheCenterWhoseDiceGameCanBeLeft() {
        GameListActivity center = openFromReminder(new Intent(app, GameNotificationReceiver.class).putExtra("init_noti", true));
        // The featured banner holds the best-scored game (the dice), then the editor's choice.
        RecyclerView games = games(center);
        assertEquals(1, games.getAdapter().getItemViewType(0));
        games.getChildAt(0).findViewById(R.id.play_btn).performClick();
        Intent dice = shadowOf(app).getNextStartedActivity();
        ActivityController<GameCreditActivity> page = Robolectric.buildActivity(GameCreditActivity.class, dice).setup();
        assertEquals("100", ((TextView) page.get().findViewById(R.id.coin_count)).getText().toString());
        assertTrue(page.get().gameViewPager.getCurrentFragment() instanceof DiceGameFragment);

        // Home, then the system ends the screen.
        page.pause().saveInstanceState(new Bundle()).stop().destroy();
        assertTrue(page.get().isDestroyed());
    }

    @Test
    public void anH5GameFromTheServerOpensInTheWebView() {
        RecyclerView games = games(openFromReminder(new Intent(app, GameNotificationReceiver.class).putExtra("init_noti", true)));
        findTitled(games, NormalItemView.class, "Snake").findViewById(R.id.game_play_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AcbH5GameActivity.class.getName(), nextStarted());
    }

    @Test
    public void offlineTheSlotWaitsOnTheNoNetworkPage() {
        GameListActivity center = openFromReminder(new Intent(app, GameNotificationReceiver.class).putExtra("init_noti", true));
        RecyclerView games = games(center);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        findTitled(games, NormalItemView.class, "Slot Casino").findViewById(R.id.game_play_button).performClick();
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
    public void theDailyReminderAfterPlayingOpensTheCenterAndItsArcadeCategory() {
        // The reminder alarm's broadcast carries no extras.
        GameListActivity center = openFromReminder(new Intent(app, GameNotificationReceiver.class));
        CategoryItemView arcade = findTitled(games(center), CategoryItemView.class, "Arcade");
        arcade.findViewById(R.id.root_view).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(GameCategoryActivity.class.getName(), opened.getComponent().getClassName());

        GameCategoryActivity category = Robolectric.buildActivity(GameCategoryActivity.class, opened).setup().get();
        // A header row, then Snake.
        assertEquals(2, ((RecyclerView) category.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** The first view of the type whose texts include the title. */
    private static <T extends View> T findTitled(ViewGroup group, Class<T> type, String title) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) && hasText((ViewGroup) child, title)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = findTitled((ViewGroup) child, type, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())
                    || child instanceof ViewGroup && hasText((ViewGroup) child, text)) {
                return true;
            }
        }
        return false;
    }
}
