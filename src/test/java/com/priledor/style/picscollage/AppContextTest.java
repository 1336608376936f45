package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Application base sets up the process: its context, process and launch records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class AppContextTest {

    @Test
    public void startingTheAppSetsTheContextAndRecordsTheFirstLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext appContext = AppContext.getInstance();

        assertSame(app, AppContext.getContext());
        assertTrue(AppContext.isMainProcess());
        assertEquals(1, appContext.launchInfo.launchId);
        assertSame(appContext.launchInfo, appContext.buildInfo);
    }

    @Test
    public void eachLaterLaunchCountsOnAndKeepsTheFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // A launch record needs the app's version name, which the test manifest does not give.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";

        LaunchInfoManager.loadLaunchInfo(app);
        LaunchInfoManager.loadLaunchInfo(app);
        LaunchInfoManager.loadLaunchInfo(app);

        assertEquals(3, LaunchInfoManager.getCurrentLaunchInfo().launchId);
        assertEquals(2, LaunchInfoManager.getLastLaunchInfo().launchId);
        assertEquals("1.0", LaunchInfoManager.getCurrentLaunchInfo().appVersion);
        assertEquals(1, LaunchInfoManager.getFirstLaunchInfo().launchId);
    }
}
