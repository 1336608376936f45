package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bridazo.test.module.memoryboost.normalboost.NormalBoostProvider;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Memory boost as the boost screen runs it: list the running apps the boost filter takes (not the
 * ignored ones), then stop them.
 */
@RunWith(RobolectricTestRunner.class)
public class MemoryBoostTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no answer", done[0]);
    }

    /** Records what the boost screen would show. */
    static class Recorder implements MemoryCleaner.CleanCallback {
        final boolean[] done = new boolean[1];
        final List<HSAppMemory> apps = new ArrayList<>();
        int errorCode = -1;

        @Override
        public void onScanFinished(List<HSAppMemory> scanResult, long memory) {
            apps.addAll(scanResult);
            done[0] = true;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
            done[0] = true;
        }

        @Override
        public void onCleanProgress(int progress, int cleanedCount, HSAppMemory memory) {
        }

        @Override
        public void onCleanFinished() {
        }
    }

    @Test
    public void listsRunningAppsLessIgnoredOnesAndStopsThem() throws Exception {
        AppContext.context = app;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MemoryService.class),
                new ComponentName(app, MemoryService.class), MemoryServiceImpl.getInstance());
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(UserRoute.running(app, "com.game", 4101), UserRoute.running(app, "com.chat", 4102)));
        UserRoute.running(app, "com.idle", 0);
        NormalBoostProvider.addToIgnoreList(app, new ArrayList<>(Arrays.asList("com.chat")));

        MemoryCleaner.InstanceHolder.getInstance().setAppFilter(AppFilters.buildBoostFilter(false));
        Recorder scan = new Recorder();
        MemoryCleaner.InstanceHolder.getInstance().scan(scan);
        waitFor(scan.done);
        // Only running apps are listed, and the ignored one is left out.
        assertEquals(1, scan.apps.size());
        assertEquals("com.game", scan.apps.get(0).getPackageName());

        Recorder clean = new Recorder();
        MemoryCleaner.InstanceHolder.getInstance().clean(scan.apps, clean);
        waitFor(clean.done);
        assertEquals(-1, clean.errorCode);
        assertTrue(ShadowProcess.wasKilled(4101));

        Recorder empty = new Recorder();
        MemoryCleaner.InstanceHolder.getInstance().clean(new ArrayList<HSAppMemory>(), empty);
        waitFor(empty.done);
        assertEquals(3, empty.errorCode);
    }
}
