package com.bridazo.test.module.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.priledor.style.picscollage.AppUsageScanner;
import com.priledor.style.picscollage.BoostLauncher;
import com.priledor.style.picscollage.MemoryServiceImpl;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.SafeAppRegistry;
import com.tormerio.device.clean.accessibility.AccessibilityTaskService;
import com.tormerio.device.clean.memory.MemoryService;
import com.tormerio.device.common.HSAppUsageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

/**
 * Battery saver as the user runs it: the scan lists the apps that drain the battery, the clean
 * page stops them and the done page follows.
 */
@RunWith(RobolectricTestRunner.class)
public class BatterySaverCleanTest {

    /** Lets the screens' animations and the background work run until the app opens a screen of the given kind. */
    public static Intent waitForScreen(Application app, Activity shown, String className) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (shown != null) {
                drawFrame(shown.getWindow().getDecorView());
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().endsWith(className)) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(className + " never opened");
    }

    /** Robolectric draws no frames: steps each view animation as a drawn frame would. */
    public static void drawFrame(View view) {
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            drawFrame(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void scanListsTheDrainingAppAndCleanStopsItThenShowsTheDonePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MemoryService.class),
                new ComponentName(app, MemoryService.class), MemoryServiceImpl.getInstance());
        // With the accessibility service on, every app found is listed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, AccessibilityTaskService.class).flattenToString());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.drain.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.drain.app";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.drain.app", 5101, new String[]{"com.drain.app"})));

        // A usage scan an earlier test left unfinished (the toggle's refresh after a clean) would hold this one.
        AppUsageScanner.getInstance().stopScan();
        BoostLauncher.launchBatterySaver(app, "Test");
        Robolectric.buildActivity(BatterySaverScanActivity.class, waitForScreen(app, null, "BatterySaverScanActivity")).setup();
        Intent clean = waitForScreen(app, null, "BatterySaverCleanActivity");
        boolean listed = false;
        for (HSAppUsageInfo usage : SafeAppRegistry.getInstance().getUsageInfos()) {
            listed |= usage.getPackageName().equals("com.drain.app");
        }
        assertTrue(listed);

        BatterySaverCleanActivity cleaning = Robolectric.buildActivity(BatterySaverCleanActivity.class, clean).setup().get();
        Intent done = waitForScreen(app, cleaning, "DonePageListActivity");
        assertEquals("com.drain.app", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertTrue(BatterySaverContentProvider.getCleanValidInCurrentSession());
        assertEquals("BatterySaver", done.getStringExtra("EXTRA_KEY_MODULE_NAME"));
        assertNotNull(done.getCharSequenceExtra("EXTRA_KEY_LABEL_SUBTITLE"));

        // The clean counts for the session: opened again, battery saver finds nothing more to stop.
        BoostLauncher.launchBatterySaver(app, "Test");
        Robolectric.buildActivity(BatterySaverScanActivity.class, waitForScreen(app, null, "BatterySaverScanActivity")).setup();
        assertEquals(app.getString(R.string.no_battery_draining_apps),
                waitForScreen(app, null, "DonePageListActivity").getCharSequenceExtra("EXTRA_KEY_LABEL_SUBTITLE").toString());
    }
}
