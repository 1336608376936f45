package com.bridazo.test.module.cpucooler;

import static com.bridazo.test.module.batterysaver.BatterySaverCleanTest.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.priledor.style.picscollage.BoostLauncher;
import com.priledor.style.picscollage.CpuCoolerHelper;
import com.priledor.style.picscollage.MemoryServiceImpl;
import com.priledor.style.picscollage.R;
import com.tormerio.device.clean.memory.MemoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * CPU cooler as the user runs it: the scan finds the running app that heats the CPU, the cool
 * down stops it and the done page tells how far the temperature fell.
 */
@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {

    @Test
    public void scanFindsTheRunningAppAndCoolDownStopsItThenShowsTheDrop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MemoryService.class),
                new ComponentName(app, MemoryService.class), MemoryServiceImpl.getInstance());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.hot.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.hot.app";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.hot.app", 6101, new String[]{"com.hot.app"})));
        // A new session: no earlier cool down counts.
        CpuContentProvider.setCleanResultValidInSession(false);

        BoostLauncher.launchCpuCooler(app, "Test");
        CpuScanActivity scan = Robolectric.buildActivity(CpuScanActivity.class, waitForScreen(app, null, "CpuScanActivity")).setup().get();
        Intent coolDown = waitForScreen(app, scan, "CpuCoolDownActivity");
        assertEquals(Collections.singletonList("com.hot.app"), coolDown.getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST"));

        CpuCoolDownActivity cooling = Robolectric.buildActivity(CpuCoolDownActivity.class, coolDown).setup().get();
        Intent done = waitForScreen(app, cooling, "DonePageListActivity");
        assertEquals("com.hot.app", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals("CpuCooler", done.getStringExtra("EXTRA_KEY_MODULE_NAME"));
        assertTrue(done.getCharSequenceExtra("EXTRA_KEY_LABEL_SUBTITLE").toString().endsWith(app.getString(R.string.cpu_result_done_subtitle)));
        assertFalse(CpuCoolerHelper.isCoolerNotRunning());
    }

    @Test
    public void withNoAppRunningTheScanEndsOnTheDonePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MemoryService.class),
                new ComponentName(app, MemoryService.class), MemoryServiceImpl.getInstance());
        CpuContentProvider.setCleanResultValidInSession(false);

        BoostLauncher.launchCpuCooler(app, "Test");
        CpuScanActivity scan = Robolectric.buildActivity(CpuScanActivity.class, waitForScreen(app, null, "CpuScanActivity")).setup().get();
        Intent done = waitForScreen(app, scan, "DonePageListActivity");
        assertEquals(app.getString(R.string.cpu_result_done_subtitle_no_app), done.getCharSequenceExtra("EXTRA_KEY_LABEL_SUBTITLE").toString());
    }
}
