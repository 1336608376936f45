package com.bridazo.test.module.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;

import com.bridazo.test.module.donepage.donepageresult.donepagelist.DonePageListActivity;
import com.priledor.style.picscollage.AppUsageScanner;
import com.priledor.style.picscollage.BatteryModeActivity;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.SafeAppRegistry;
import com.priledor.style.picscollage.UserRoute;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Battery saver from the toggle notification, for a user who turned the app's accessibility
 * service on: the scan lists both apps that drain the battery, the clean page stops them and the
 * done page follows, its menu offering the battery modes; each page shows its figures in place
 * under its title. Tapped again, battery saver finds nothing more to stop.
 */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverCleanTest {

    @Test
    public void scanListsTheDrainingAppsAndCleanStopsThemThenShowsTheDonePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserRoute.bindMemoryService(app);
        // What the system writes when the user switches the app's accessibility service on.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, HSAccessibilityService.class).flattenToString());
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(UserRoute.running(app, "com.drain.app", 5101), UserRoute.running(app, "com.video.app", 5102)));
        // A usage scan an earlier test left unfinished (the toggle's refresh after a clean) would hold this one.
        AppUsageScanner.getInstance().stopScan();

        UserRoute.launch();
        UserRoute.tapToggle(R.id.layout_notification_toggle_battery);
        BatterySaverScanActivity scan = Robolectric.buildActivity(BatterySaverScanActivity.class,
                UserRoute.waitForScreen(null, "BatterySaverScanActivity")).setup().get();
        UserRoute.play(scan, 500);
        Rect title = UserRoute.onScreen(scan.findViewById(R.id.toolbar));
        Rect disc = UserRoute.onScreen(scan.findViewById(R.id.battery_scan_view));
        assertTrue(title.top >= 0 && title.bottom <= disc.top && disc.bottom <= UserRoute.onScreen(scan.analyzingTextView).top);
        assertEquals(540, disc.centerX());
        assertEquals(disc.width(), disc.height());
        Intent clean = UserRoute.waitForScreen(scan, "BatterySaverCleanActivity");
        Set<String> listed = new HashSet<>();
        for (HSAppUsageInfo usage : SafeAppRegistry.getInstance().getUsageInfos()) {
            listed.add(usage.getPackageName());
        }
        assertTrue(listed.containsAll(Arrays.asList("com.drain.app", "com.video.app")));

        BatterySaverCleanActivity cleaning = Robolectric.buildActivity(BatterySaverCleanActivity.class, clean).setup().get();
        UserRoute.play(cleaning, 1000);
        Rect ball = UserRoute.onScreen(cleaning.ballImage);
        assertTrue(ball.contains(UserRoute.onScreen(cleaning.percentLayout)));
        assertEquals(ball.centerX(), UserRoute.onScreen(cleaning.percentLayout).centerX(), 1);
        assertSame(cleaning.contentLayout, cleaning.toolbar.getParent());
        Intent done = UserRoute.waitForScreen(cleaning, "DonePageListActivity");
        // The battery life gained shows under the ball, on the page's closing colour.
        Rect time = UserRoute.onScreen(cleaning.saveTimeLayout);
        assertTrue(ball.bottom <= time.top && time.bottom <= 1920 && !cleaning.saveMinuteText.getText().toString().isEmpty());
        assertEquals(540, time.centerX(), 1);
        assertEquals(BatterySaverCleanActivity.finishColors[BatterySaverCleanActivity.finishColors.length - 1],
                ((ColorDrawable) cleaning.contentLayout.getBackground()).getColor());
        assertTrue(BatterySaverContentProvider.getCleanValidInCurrentSession());
        assertEquals("BatterySaver", done.getStringExtra("EXTRA_KEY_MODULE_NAME"));
        DonePageListActivity page = Robolectric.buildActivity(DonePageListActivity.class, done).setup().get();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(page).clickMenuItem(R.id.battery_mode);
        assertEquals(BatteryModeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The clean counts for the session: tapped again, battery saver finds nothing more to stop.
        UserRoute.tapToggle(R.id.layout_notification_toggle_battery);
        Robolectric.buildActivity(BatterySaverScanActivity.class, UserRoute.waitForScreen(null, "BatterySaverScanActivity")).setup();
        assertEquals(app.getString(R.string.no_battery_draining_apps),
                UserRoute.waitForScreen(null, "DonePageListActivity").getCharSequenceExtra("EXTRA_KEY_LABEL_SUBTITLE").toString());
    }

    @Test
    public void withoutAccessibilityTheScanStillListsTheOneDrainingApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserRoute.bindMemoryService(app);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(UserRoute.running(app, "com.drain.app", 5101)));
        AppUsageScanner.getInstance().stopScan();

        UserRoute.launch();
        UserRoute.tapToggle(R.id.layout_notification_toggle_battery);
        BatterySaverScanActivity scan = Robolectric.buildActivity(BatterySaverScanActivity.class,
                UserRoute.waitForScreen(null, "BatterySaverScanActivity")).setup().get();
        UserRoute.waitForScreen(scan, "BatterySaverCleanActivity");
        assertEquals("com.drain.app", SafeAppRegistry.getInstance().getUsageInfos().get(0).getPackageName());
    }
}
