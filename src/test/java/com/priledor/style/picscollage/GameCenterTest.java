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
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkActivity;

import java.util.Arrays;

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
        System.clearProperty("standin.ads.fill");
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

    private static int coins(GameCreditActivity page) {
        return Integer.parseInt(((TextView) page.findViewById(R.id.coin_count)).getText().toString());
    }

    @Test
    public void theFirstReminderOpensTheCenterWhoseDiceGamePlaysByTouchAndCanBeLeft() {
        GameListActivity center = openFromReminder(new Intent(app, GameNotificationReceiver.class).putExtra("init_noti", true));
        // The featured banner holds the best-scored game (the dice), then the editor's choice.
        RecyclerView games = games(center);
        assertEquals(1, games.getAdapter().getItemViewType(0));
        games.getChildAt(0).findViewById(R.id.play_btn).performClick();
        Intent dice = shadowOf(app).getNextStartedActivity();
        ActivityController<GameCreditActivity> page = Robolectric.buildActivity(GameCreditActivity.class, dice).setup();
        assertTrue(page.get().gameViewPager.getCurrentFragment() instanceof DiceGameFragment);

        // A face shows before the roll. The stakes run 10, 50, 100 (the config's default), 500: the user
        // drags the picker two rows down to 10 and bets on a bigger face.
        ImageView face = page.get().findViewById(R.id.dice);
        assertEquals(R.drawable.gamelib_dice1, shadowOf(face.getDrawable()).getCreatedFromResId());
        TextView bigger = page.get().findViewById(R.id.bigger);
        assertEquals("Bigger", bigger.getText().toString());
        int coins = coins(page.get());
        AppRoute.layOut(page.get());
        UserRoute.touch(page.get().findViewById(R.id.coin_picker), 60);
        UserRoute.play(page.get(), 500);
        UserRoute.touch(bigger, 0);
        UserRoute.play(page.get(), 2000);
        // Four to six is bigger: such a face wins the stake, a smaller one loses it.
        int shown = Arrays.asList(R.drawable.gamelib_dice1, R.drawable.gamelib_dice2, R.drawable.gamelib_dice3,
                R.drawable.gamelib_dice4, R.drawable.gamelib_dice5, R.drawable.gamelib_dice6)
                .indexOf(shadowOf(face.getDrawable()).getCreatedFromResId()) + 1;
        assertEquals(coins + (shown > 3 ? 10 : -10), coins(page.get()));

        // Home, then the system ends the screen.
        page.pause().saveInstanceState(new Bundle()).stop().destroy();
        assertTrue(page.get().isDestroyed());
    }

    /** Play on the dice opens its page, which the user looks at a moment. */
    private GameCreditActivity openDice() {
        games(openFromReminder(new Intent(app, GameNotificationReceiver.class).putExtra("init_noti", true)))
                .getChildAt(0).findViewById(R.id.play_btn).performClick();
        GameCreditActivity page = Robolectric.buildActivity(GameCreditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        UserRoute.play(page, 500);
        return page;
    }

    /**
     * A finger drags the pager from fromX to toX: the next page shows beside the current one, on the side
     * the finger leaves; after the lift it lands full size where the current one stood.
     */
    private static void swipe(GameCreditActivity page, float fromX, float toX, Class<?> next) {
        Rect stood = UserRoute.onScreen(page.gameViewPager.getCurrentFragment().getView());
        View incoming = page.getSupportFragmentManager().getFragments().stream().filter(next::isInstance).findFirst().get().getView();
        long down = AppLockRoute.press(page.gameViewPager, fromX, toX);
        Rect during = UserRoute.onScreen(page.gameViewPager.getCurrentFragment().getView());
        Rect beside = UserRoute.onScreen(incoming);
        assertEquals(Math.signum(fromX - toX), Math.signum(beside.left - during.left), 0f);
        assertTrue(Rect.intersects(beside, new Rect(0, 0, 1080, 1920)));
        AppLockRoute.lift(page.gameViewPager, down, toX);
        UserRoute.play(page, 1000);
        assertTrue(next.isInstance(page.gameViewPager.getCurrentFragment()));
        assertEquals(1f, incoming.getScaleX(), 0.01f);
        assertEquals(stood.left, UserRoute.onScreen(incoming).left, 2);
    }

    /** From the dice a swipe either way shows its neighbour beside it and lands on it; the reward page's Watch Video shows. */
    @Test
    public void aSwipeEitherWayFromTheDiceLandsOnItsNeighbour() {
        GameCreditActivity page = openDice();
        swipe(page, 900, 200, RewardVideoFragment.class);
        Rect watch = UserRoute.onScreen(UserRoute.findText(page.gameViewPager, "Watch Video"));
        assertTrue(new Rect(0, 0, 1080, 1920).contains(watch.centerX(), watch.centerY()));
        swipe(page, 200, 900, DiceGameFragment.class);
        swipe(page, 200, 900, SlotMachineFragment.class);
    }

    /** With the ad networks filling, Watch Video plays the video to its end and pays its 20 coins. */
    @Test
    public void watchVideoPlaysTheVideoAndPaysTwentyCoins() throws InterruptedException {
        System.setProperty("standin.ads.fill", "true");
        GameCreditActivity page = openDice();
        swipe(page, 900, 200, RewardVideoFragment.class);
        int coins = coins(page);
        UserRoute.touch(UserRoute.findText(page.gameViewPager, "Watch Video"), 0);
        // The ad networks answer on their own thread; the video takes the screen and plays to its end.
        Robolectric.buildActivity(AudienceNetworkActivity.class, UserRoute.waitForScreen(page, "AudienceNetworkActivity")).setup();
        assertEquals(coins + 20, coins(page));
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
    public void aTapOnTheSlotsStartSpinsTheReelsAndPaysTheirPrize() {
        findTitled(games(openFromReminder(new Intent(app, GameNotificationReceiver.class).putExtra("init_noti", true))),
                NormalItemView.class, "Slot Casino").findViewById(R.id.game_play_button).performClick();
        GameCreditActivity page = Robolectric.buildActivity(GameCreditActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SlotMachineFragment slot = (SlotMachineFragment) page.gameViewPager.getCurrentFragment();
        TextView start = page.findViewById(R.id.start);
        assertEquals("Spin", start.getText().toString());

        int coins = coins(page);
        AppRoute.layOut(page);
        UserRoute.touch(start, 0);
        UserRoute.play(page, 4000);
        // The reels rest on one prize of the config's (5, 20, 50 or 100 coins), which is paid; mixed reels pay nothing.
        int first = slot.prizeList.get(slot.firstSlot.getValue()).value;
        boolean won = first == slot.prizeList.get(slot.secondSlot.getValue()).value
                && first == slot.prizeList.get(slot.thirdSlot.getValue()).value;
        assertEquals(coins + (won ? first : 0), coins(page));
        assertEquals(won ? "You got " + first + " coins!" : "No coins this time",
                ((TextView) page.findViewById(won ? R.id.win_result : R.id.lose_result)).getText().toString());
        // The three reels stand side by side; the result's Play again shows its word clear of the coins counter.
        assertEquals(slot.firstSlot.getTop(), slot.thirdSlot.getTop());
        TextView again = page.findViewById(R.id.play_again);
        assertTrue(again.isShown());
        assertEquals("Play again", again.getText().toString());
        assertFalse(Rect.intersects(UserRoute.onScreen(again), UserRoute.onScreen(page.findViewById(R.id.coin_count))));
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
