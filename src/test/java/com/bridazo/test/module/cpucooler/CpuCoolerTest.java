package com.bridazo.test.module.cpucooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.priledor.style.picscollage.CpuCoolerHelper;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.UserRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/**
 * CPU cooler from the toggle notification: the scan finds the two running apps that heat the
 * CPU, the cool down stops them and the done page tells how far the temperature fell; with no app
 * running the scan ends on the done page.
 */
@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {

    /** The app as a user starts it, and the toggle notification's cool down button: the scan screen. */
    public static CpuScanActivity openFromToggle() throws Exception {
        UserRoute.launch();
        UserRoute.tapToggle(R.id.layout_notification_toggle_cpu);
        return Robolectric.buildActivity(CpuScanActivity.class, UserRoute.waitForScreen(null, "CpuScanActivity")).setup().get();
    }

    public static Application bindMemoryService() {
        Application app = RuntimeEnvironment.getApplication();
        UserRoute.bindMemoryService(app);
        // A new session: no earlier cool down counts.
        CpuContentProvider.setCleanResultValidInSession(false);
        return app;
    }

    @Test
    public void scanFindsTheRunningAppsAndCoolDownStopsThemThenShowsTheDrop() throws Exception {
        Application app = bindMemoryService();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(UserRoute.running(app, "com.hot.app", 6101), UserRoute.running(app, "com.warm.app", 6102)));

        CpuScanActivity scan = openFromToggle();
        // The scan runs on worker threads and ends long before the seconds-long animation does; until
        // it has, the clock runs slower than real time, so a loaded machine can't let the animation win.
        for (int i = 0; i < 3000 && scan.selectedPackages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        Intent coolDown = UserRoute.waitForScreen(scan, "CpuCoolDownActivity");
        // The scan lists the apps biggest first; these two use the same memory, so either may come first.
        assertEquals(new HashSet<>(Arrays.asList("com.hot.app", "com.warm.app")), new HashSet<>(coolDown.getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST")));
        assertEquals(2, coolDown.getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST").size());

        CpuCoolDownActivity cooling = Robolectric.buildActivity(CpuCoolDownActivity.class, coolDown).setup().get();
        Intent done = UserRoute.waitForScreen(cooling, "DonePageListActivity");
        assertTrue(shadowOf(activityManager).getBackgroundPackage().endsWith(".app"));
        assertEquals("CpuCooler", done.getStringExtra("EXTRA_KEY_MODULE_NAME"));
        assertTrue(done.getCharSequenceExtra("EXTRA_KEY_LABEL_SUBTITLE").toString().endsWith(app.getString(R.string.cpu_result_done_subtitle)));
        assertFalse(CpuCoolerHelper.isCoolerNotRunning());
    }

    @Test
    public void withNoAppRunningTheScanEndsOnTheDonePage() throws Exception {
        Application app = bindMemoryService();

        CpuScanActivity scan = openFromToggle();
        Intent done = UserRoute.waitForScreen(scan, "DonePageListActivity");
        assertEquals(app.getString(R.string.cpu_result_done_subtitle_no_app), done.getCharSequenceExtra("EXTRA_KEY_LABEL_SUBTITLE").toString());
    }

    @Test
    public void leftAsTheCountShowsTheCoolDownShowsTheDonePageOnReturn() throws Exception {
        Application app = bindMemoryService();
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(UserRoute.running(app, "com.hot.app", 6101)));

        CpuScanActivity scan = openFromToggle();
        for (int i = 0; i < 3000 && scan.selectedPackages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        ActivityController<CpuCoolDownActivity> controller = Robolectric.buildActivity(CpuCoolDownActivity.class,
                UserRoute.waitForScreen(scan, "CpuCoolDownActivity")).setup();
        CpuCoolDownActivity cooling = controller.get();
        // The user presses home as the cooled apps' count comes in, and comes back.
        for (int i = 0; i < 2000 && cooling.appCountView.getVisibility() != View.VISIBLE; i++) {
            UserRoute.play(cooling, 16);
        }
        controller.pause().stop();
        UserRoute.play(cooling, 1000);
        controller.restart().resume();
        assertEquals("CpuCooler", UserRoute.waitForScreen(cooling, "DonePageListActivity").getStringExtra("EXTRA_KEY_MODULE_NAME"));
    }
}
