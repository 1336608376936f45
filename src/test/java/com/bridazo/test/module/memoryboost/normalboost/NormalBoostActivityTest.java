package com.bridazo.test.module.memoryboost.normalboost;

import static com.bridazo.test.module.batterysaver.BatterySaverCleanTest.waitForScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.bridazo.test.module.donepage.donepageresult.donepagelist.DonePageListActivity;
import com.priledor.style.picscollage.BoostLauncher;
import com.priledor.style.picscollage.R;
import com.tormerio.device.clean.memory.MemoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Memory boost as the tools list opens it: the boost screen lists the running app, stops it and
 * the done page follows.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalBoostActivityTest {

    @Test
    public void boostStopsTheRunningAppThenShowsTheDonePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates no service on bindService: the boost's binds get the binder MemoryService returns.
        Intent bind = new Intent(app, MemoryService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MemoryService.class),
                Robolectric.buildService(MemoryService.class, bind).create().get().onBind(bind));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.game";
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo("com.game", 4201, new String[]{"com.game"})));

        BoostLauncher.launchMemoryBoost(app, "Tools");
        NormalBoostActivity boost = Robolectric.buildActivity(NormalBoostActivity.class,
                waitForScreen(app, null, "NormalBoostActivity")).setup().get();
        Intent done = waitForScreen(app, boost, "DonePageListActivity");
        assertTrue(((TextView) boost.findViewById(R.id.activity_memory_tvAppsProgress)).getText().toString().startsWith("1/1"));
        assertEquals("com.game", shadowOf(activityManager).getBackgroundPackage());
        assertEquals("MemoryBoost", done.getStringExtra("EXTRA_KEY_MODULE_NAME"));
        assertTrue(NormalBoostProvider.isCleanValidInCurrentSession());

        // The boost counts for the session: opened again, it goes straight to the done page.
        BoostLauncher.launchMemoryBoost(app, "Tools");
        assertEquals(DonePageListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
