package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;

import local.server.H5GameServer;
import local.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The assistive key: the floating ball shows, a tap opens its menu, and its items (a toggle, a game from the game server, the apps editor) run their actions. */
@RunWith(RobolectricTestRunner.class)
public class AssistiveKeyTest {

    private LocalServer server;

    /** The key is process-wide: it leaves with this test's application rather than stay for the next test's. */
    @After
    public void tearDown() {
        AssistiveKeyManager.getInstance().detach();
        server.stop();
    }

    @Test
    public void leavingWithTheHomeKeyShowsTheKeyWhoseMenuOpensTheMirrorAGameAndTheAppsEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new LocalServer(LocalServer.PORT);
        new H5GameServer(server);
        ShadowSettings.setCanDrawOverlays(true);
        AssistiveKeyManager manager = AssistiveKeyManager.getInstance();
        // The A/B service serves the key's variant "1", so start leaves the key on; leaving the app
        // with the Home key shows it (to a user who has been through its guide).
        SettingsStore.getInstance().putBoolean("spkey_assistive_guide_showed", true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launch).setup().pause().stop();
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.Collections.singletonList(background));
        SystemClock.sleep(600);
        for (int i = 0; i < 100 && !QuickAppManager.getInstance().initialized; i++) {
            Thread.sleep(50);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Only the broadcast: Robolectric's windows have no status bar, which the key takes for a
        // full-screen app and hides itself at its first layout.
        for (int i = 0; i < 50 && manager.ballView == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        AssistiveKeyBallView ball = manager.ballView;
        assertNotNull(ball.getParent());
        assertEquals(View.VISIBLE, ball.getVisibility());

        tap(ball);
        AssistiveKeyMenu menu = manager.guideView;
        assertTrue(menu.menuShowing);
        assertNotNull(menu.overlayView.getParent());

        for (MenuItem2 item : menu.categories.get(0).items) {
            if (item.position == 9) {
                item.view.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MirrorActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(!menu.menuShowing);

        // Once the app has the game server's list (the menu asks for it while it has none), the games
        // category holds four games, each with its title, and the game center's entry. A game opens the center.
        for (int i = 0; i < 300 && !GameCenterManager.hasCachedGames(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        tap(manager.ballView);
        List<MenuItem2> games = menu.categories.get(1).items;
        assertEquals(5, games.size());
        for (MenuItem2 game : games.subList(0, 4)) {
            assertTrue(!game.label.isEmpty());
        }
        assertEquals(5, games.get(4).position);
        games.get(0).view.performClick();
        List<String> started = new java.util.ArrayList<>();
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            started.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        assertTrue(started.contains(GameListActivity.class.getName()));
        assertTrue(!menu.menuShowing);

        // The apps category's edit item opens the quick app editor.
        tap(manager.ballView);
        List<MenuItem2> apps = menu.categories.get(menu.categories.size() - 1).items;
        apps.get(apps.size() - 1).view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(menu.editAppView.getParent());
    }

    private static void tap(View ball) {
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
