package com.bravoria.lucky.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.AudienceNetworkActivity;
import com.priledor.style.picscollage.GameItem;
import com.priledor.style.picscollage.GameListActivity;
import com.priledor.style.picscollage.GameNotificationReceiver;
import com.priledor.style.picscollage.LuckyAward;
import com.priledor.style.picscollage.LuckyManager;
import com.priledor.style.picscollage.NormalItemView;
import com.priledor.style.picscollage.Prize;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.UserRoute;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import local.server.LocalServer;
import local.server.LuckyServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class LuckyDrawTest {
    private Application app;
    private LocalServer server;
    private final List<String> answers = new ArrayList<>();

    /** A new player (the app's start leaves no lucky preferences and reads the catalogue afresh from the shipped config). */
    @Before
    public void newPlayer() {
        app = RuntimeEnvironment.getApplication();
        // The belt moves one frame each 16 ms of the test's clock.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.ads.fill");
        if (server != null) {
            server.stop();
        }
    }

    /** Lets the clock run, one frame at a time. */
    private static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void waitUnderClaw(LuckyActivity lucky, boolean bomb) {
        for (int i = 0; i < 5000 && !underClaw(lucky, bomb); i++) {
            idleFor(1);
        }
        assertTrue(underClaw(lucky, bomb));
    }

    /** Waits for a box under the claw, taps GO, lets the claw come up and opens the gift. */
    private LuckyAward roll(LuckyActivity lucky) throws Exception {
        waitUnderClaw(lucky, false);
        lucky.findViewById(R.id.lucky_game_catch_action_btn).performClick();
        // The server's answer comes back while the claw is in the air (offline: nothing comes).
        for (int i = 0; i < 100 && lucky.gift.item.equals("empty"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idleFor(700);
        assertNotNull(lucky.rewardPopup);
        lucky.rewardPopup.findViewById(R.id.lucky_reward_open_button).performClick();
        Intent gift = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(LuckyGiftDetailsActivity.class, gift).setup();
        idleFor(1000);
        return (LuckyAward) gift.getSerializableExtra("key_type");
    }

    /** The game center's row whose title reads so. */
    private static View row(View view, String title) {
        return UserRoute.find(view, v -> v instanceof NormalItemView
                && title.equals(((TextView) v.findViewById(R.id.game_title_tv)).getText().toString()));
    }

    /** The pieces each prize takes, as the shipped config gives them; the test server draws from it. */
    private static Map<String, Integer> catalogue() {
        Map<String, Integer> catalogue = new LinkedHashMap<>();
        LuckyManager.load();
        for (Prize prize : LuckyManager.prizes.values()) {
            catalogue.put(prize.type, prize.pieceCount);
        }
        return catalogue;
    }

    /** The item nearest the belt's middle (the one the claw takes) is a bomb, or a box, right under it. */
    private static boolean underClaw(LuckyActivity lucky, boolean bomb) {
        GameItem nearest = null;
        for (GameItem item : lucky.gameState.items) {
            if (!item.hasFlag(GameItem.FLAG_CAUGHT) && (nearest == null || Math.abs(item.x - 0.5f) < Math.abs(nearest.x - 0.5f))) {
                nearest = item;
            }
        }
        return nearest != null && (nearest.type == GameItem.Type.BOMB) == bomb && Math.abs(nearest.x - 0.5f) < 0.05f;
    }

    @Test
    public void twoRollsWinTheServersPiecesAnOfflineRollNothingAndMyPrizesShowsThem() throws Exception {
        Map<String, Integer> catalogue = catalogue();
        LuckyServer lucky = new LuckyServer(catalogue, new Random(5));
        server = LuckyServer.pictures(new LocalServer(LocalServer.PORT)).handle("/lucky/roll", "application/json", (method, path, query, body) -> {
            String answer = lucky.answer(method, path, query, body);
            answers.add(answer);
            return answer;
        });

        // The user starts the app. Later the system delivers the broadcast of the game center's
        // first reminder alarm (set at the app's start; the manager lives for the whole JVM, so an
        // earlier test may have set it), and the user taps the reminder: the game center opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        app.sendBroadcast(new Intent(app, GameNotificationReceiver.class).putExtra("init_noti", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class))
                .getNotification(GameNotificationReceiver.class.getName().hashCode());
        shadowOf(app).clearNextStartedActivities();
        reminder.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GameListActivity center = Robolectric.buildActivity(GameListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // The game center lists the lucky draw; its Play button opens it.
        View list = center.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        row(list, "Lucky Draw").findViewById(R.id.game_play_button).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        ResolveInfo screen = app.getPackageManager().resolveActivity(open, 0);
        assertEquals(LuckyActivity.class.getName(), screen.activityInfo.name);
        LuckyActivity draw = Robolectric.buildActivity(LuckyActivity.class, open).setup().get();
        assertEquals("Grabs left: 010", ((TextView) draw.findViewById(R.id.lucky_task_title)).getText().toString());
        draw.findViewById(R.id.lucky_guide_container).findViewById(R.id.btn_container).performClick();

        // The first game's first grab is the guide's gift: the first piece of the $25 gift card.
        LuckyAward first = roll(draw);
        assertEquals("25egift", first.type);
        assertEquals(0, first.pieceIndex);

        // Then the server's draws: the piece each answer names.
        List<LuckyAward> won = new ArrayList<>();
        for (int roll = 1; roll <= 2; roll++) {
            LuckyAward award = roll(draw);
            JSONObject answer = new JSONObject(answers.get(roll)).getJSONObject("data");
            assertEquals(answer.getString("item"), award.type);
            assertEquals(answer.getInt("frag_index"), award.pieceIndex);
            won.add(award);
        }

        // Offline the roll fails quietly: the box holds nothing.
        server.stop();
        server = null;
        assertEquals("empty", roll(draw).type);
        assertEquals("Grabs left: 006", ((TextView) draw.findViewById(R.id.lucky_task_title)).getText().toString());

        draw.findViewById(R.id.lucky_game_collection_btn).performClick();
        LuckyMyPrizesActivity prizes = Robolectric.buildActivity(LuckyMyPrizesActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Map<String, Integer> progressViews = new LinkedHashMap<>();
        progressViews.put("lipstick", R.id.tv_lipstick_tf_num);
        progressViews.put("skincare", R.id.tv_lipstick_lancome_num);
        progressViews.put("25egift", R.id.tv_e_25_num);
        progressViews.put("50egift", R.id.tv_e_50_num);
        progressViews.put("100egift", R.id.tv_e_100_num);
        won.add(first);
        for (Map.Entry<String, Integer> prize : progressViews.entrySet()) {
            java.util.Set<Integer> pieces = new java.util.HashSet<>();
            for (LuckyAward award : won) {
                if (award.type.equals(prize.getKey())) {
                    pieces.add(award.pieceIndex);
                }
            }
            int percent = pieces.size() * 100 / catalogue.get(prize.getKey());
            assertEquals(prize.getKey(), percent + "%",
                    ((TextView) prizes.findViewById(prize.getValue())).getText().toString());
        }
    }

    /** The server answers only once the claw is up: the box still opens on the answered prize. */
    @Test
    public void aServerSlowerThanTheClawStillGivesTheAnsweredPrize() throws Exception {
        Map<String, Integer> catalogue = catalogue();
        LuckyServer lucky = new LuckyServer(catalogue, new Random(5));
        java.util.concurrent.CompletableFuture<Void> clawUp = new java.util.concurrent.CompletableFuture<>();
        server = new LocalServer(LocalServer.PORT).handle("/lucky/roll", "application/json", (method, path, query, body) -> {
            if (!answers.isEmpty()) {
                clawUp.completeOnTimeout(null, 5, java.util.concurrent.TimeUnit.SECONDS).join();
            }
            String answer = lucky.answer(method, path, query, body);
            answers.add(answer);
            return answer;
        });
        LuckyActivity draw = openDraw().get();
        roll(draw);

        waitUnderClaw(draw, false);
        draw.findViewById(R.id.lucky_game_catch_action_btn).performClick();
        idleFor(700);
        clawUp.complete(null);
        for (int i = 0; i < 100 && draw.gift.item.equals("empty"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        draw.rewardPopup.findViewById(R.id.lucky_reward_open_button).performClick();
        LuckyAward award = (LuckyAward) shadowOf(app).getNextStartedActivity().getSerializableExtra("key_type");
        assertEquals(new JSONObject(answers.get(1)).getJSONObject("data").getString("item"), award.type);
    }

    /** GO on a bomb under the claw: it blows up and takes two grabs, leaving so many. */
    private static void grabBomb(LuckyActivity draw, int left) {
        waitUnderClaw(draw, true);
        draw.findViewById(R.id.lucky_game_catch_action_btn).performClick();
        idleFor(3000);
        assertEquals(null, draw.bombView);
        assertEquals(String.format("Grabs left: %03d", left), ((TextView) draw.findViewById(R.id.lucky_task_title)).getText().toString());
    }

    /** The game center's Play opens the draw (by its action) and the user closes the guide. */
    private ActivityController<LuckyActivity> openDraw() {
        ActivityController<LuckyActivity> controller = Robolectric.buildActivity(LuckyActivity.class,
                new Intent(app.getPackageName() + ".action.game.lucky")).setup();
        controller.get().findViewById(R.id.lucky_guide_container).findViewById(R.id.iv_close).performClick();
        return controller;
    }

    /** A new player's ten grabs go on five bombs; GO with none left brings the video offer. */
    private View spendOnBombs(LuckyActivity draw) {
        for (int bomb = 1; bomb <= 5; bomb++) {
            grabBomb(draw, 10 - 2 * bomb);
        }
        draw.findViewById(R.id.lucky_game_catch_action_btn).performClick();
        View offer = draw.findViewById(R.id.lucky_reward_video_container);
        assertEquals(View.VISIBLE, offer.getVisibility());
        return offer;
    }

    @Test
    public void aBombCostsTwoGrabsWithoutAskingTheServerAndWithNoneLeftTheVideoOfferGivesMore() throws Exception {
        server = new LocalServer(LocalServer.PORT);
        LuckyActivity draw = openDraw().get();
        View offer = spendOnBombs(draw);
        assertEquals(0, server.requests().stream().filter(request -> request.contains("/lucky/roll")).count());

        // No video comes (the ad networks' stand-ins fill none) while online: the grabs are given anyway.
        offer.findViewById(R.id.btn_container).performClick();
        idleFor(11000);
        assertEquals(View.GONE, offer.getVisibility());
        assertEquals("Grabs left: 020", ((TextView) draw.findViewById(R.id.lucky_task_title)).getText().toString());
    }

    /** After a grab the user goes home and comes back: the belt still carries its boxes and bombs, and a grab catches one. */
    @Test
    public void afterAGrabAndAReturnFromHomeTheBeltStillCarriesItsItems() {
        ActivityController<LuckyActivity> controller = openDraw();
        grabBomb(controller.get(), 8);
        controller.userLeaving().pause().stop();
        controller.restart().start().resume();
        grabBomb(controller.get(), 6);
    }

    /** The user goes home while a caught bomb shows and its 2 s end while away: back on the draw the belt moves and a grab catches. */
    @Test
    public void whenTheBombEndsWhileTheUserIsHomeTheBeltMovesOnTheReturn() {
        ActivityController<LuckyActivity> controller = openDraw();
        LuckyActivity draw = controller.get();
        waitUnderClaw(draw, true);
        draw.findViewById(R.id.lucky_game_catch_action_btn).performClick();
        idleFor(700);
        assertNotNull(draw.bombView);
        controller.userLeaving().pause().stop();
        idleFor(3000);
        assertEquals(null, draw.bombView);
        controller.restart().start().resume();
        List<Float> before = new ArrayList<>();
        for (GameItem item : draw.gameState.items) {
            before.add(item.x);
        }
        idleFor(1000);
        for (int i = 0; i < before.size(); i++) {
            assertTrue(draw.gameState.items.get(i).x != before.get(i));
        }
        grabBomb(draw, 6);
    }

    @Test
    public void withTheAdsFillingTheOffersVideoTakesTheScreenAndTheDrawComesBackWithTheGrabs() throws Exception {
        System.setProperty("standin.ads.fill", "true");
        ActivityController<LuckyActivity> controller = openDraw();
        View offer = spendOnBombs(controller.get());
        offer.findViewById(R.id.btn_container).performClick();
        // The video loads and takes the screen, as the system runs it: the draw is left for it, and
        // comes back when it has played to its end and closed.
        Intent video = UserRoute.waitForScreen(controller.get(), "AudienceNetworkActivity");
        controller.pause();
        assertTrue(Robolectric.buildActivity(AudienceNetworkActivity.class, video).setup().get().isFinishing());
        controller.stop().restart().start().resume();
        idleFor(1000);
        assertEquals(View.GONE, offer.getVisibility());
        assertEquals("Grabs left: 020", ((TextView) controller.get().findViewById(R.id.lucky_task_title)).getText().toString());
        grabBomb(controller.get(), 18);
    }
}
