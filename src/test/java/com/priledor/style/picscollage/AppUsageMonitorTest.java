package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;

import com.tormerio.device.monitor.usage.query.AppUsageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The usage monitor as the app runs it: each run reads the running apps' CPU time, stores it in
 * the usage database, and the usage provider scores the apps from what is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUsageMonitorTest {

    private void install(Application app, String packageName, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Cursor scores(Application app) {
        return app.getContentResolver().query(ProviderUris.buildProviderUriWithPath(AppUsageProvider.class, "query_app_usage"),
                null, "'com.busy.app','com.idle.app'", null, null);
    }

    @Test
    public void runStoresTheBusyAppsCpuTimeAndTheProviderScoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.busy.app", 10123);
        install(app, "com.idle.app", 10124);
        // The busy app runs in this very process, whose CPU time the kernel reports in /proc.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.busy.app", (int) ProcessHandle.current().pid(), new String[]{"com.busy.app"})));

        AppUsageScanner.getInstance().startAppMonitor();
        AppUsageMonitor monitor = AppUsageMonitor.SingletonHolder.getInstance();
        // A run an earlier test left unfinished (its reports went to that test's main looper) would hold this one.
        if (monitor.currentMonitor != null) {
            monitor.currentMonitor.cancel();
        }
        Cursor cursor = scores(app);
        for (int i = 0; i < 200 && cursor.getCount() == 0; i++) {
            // The monitor's periodic tick, once the run under way (if any) is over.
            if (monitor.currentMonitor == null || !monitor.currentMonitor.running.get()) {
                monitor.handler.sendEmptyMessage(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            cursor.close();
            cursor = scores(app);
        }

        // Only the busy app used anything, so it has all of the listed apps' usage; the idle one gets no row.
        assertEquals(1, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("com.busy.app", cursor.getString(cursor.getColumnIndex("package_name")));
        assertEquals(100f, cursor.getFloat(cursor.getColumnIndex("scoreInRunning")), 0.01f);
        assertTrue(cursor.getFloat(cursor.getColumnIndex("scoreInAll")) > 0);
        cursor.close();
        assertTrue(UsageDataHelper.getInstance().queryPackageValue("com.busy.app", "abs_cpu_time") > 0);
        assertFalse(UsageDataHelper.getInstance().queryPackageValue("com.idle.app", "abs_cpu_time") > 0);
    }

    @Test
    public void aTickWhileARunIsUnderWayKeepsTheNextTickScheduled() {
        install(RuntimeEnvironment.getApplication(), "com.busy.app", 10123);
        AppUsageScanner.getInstance().startAppMonitor();
        AppUsageMonitor monitor = AppUsageMonitor.SingletonHolder.getInstance();
        // A run starts; its tasks report on the main looper, which this test holds, so it stays under way.
        monitor.handler.sendEmptyMessage(100);
        shadowOf(monitor.handler.getLooper()).idle();
        assertTrue(monitor.currentMonitor.running.get());

        // The periodic tick comes while that run is still going.
        monitor.handler.sendEmptyMessage(100);
        shadowOf(monitor.handler.getLooper()).idle();
        assertTrue(monitor.handler.hasMessages(100));
    }
}
