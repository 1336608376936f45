package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tormerio.device.clean.memory.MemoryService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home screen opens the app's session and leaving it closes it, for subscribers and receivers alike. */
@RunWith(RobolectricTestRunner.class)
public class SessionEventsTest {

    private static List<String> drain(Supplier<Intent> next) {
        List<String> names = new ArrayList<>();
        for (Intent intent = next.get(); intent != null; intent = next.get()) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void openingAndLeavingTheHomeStartsAndEndsTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        // Earlier tests in this process may have left activities counted.
        SessionManager.getInstance().forceEndSession2();
        shadowOf(Looper.getMainLooper()).idle();
        drain(shadowOf(app)::getNextStoppedService);
        List<String> heard = new ArrayList<>();
        EventBus.subscribe(SessionManager.SESSION_START, (event, params) -> heard.add(event));
        EventBus.subscribe(SessionManager.SESSION_END, (event, params) -> heard.add(event));
        SessionFlags flags = SessionFlags.getInstance();
        flags.count = 3;
        flags.active = true;

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("intent_extra_show_home", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(SessionManager.SESSION_START), heard);
        // The application's own subscriber restarts the per-session counter.
        assertEquals(0, flags.count);
        assertTrue(drain(shadowOf(app)::getNextStartedService).contains(MemoryService.class.getName()));

        // Leaving without Back or Home ends the session after the 10 s timeout.
        home.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1, heard.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(SessionManager.SESSION_START, SessionManager.SESSION_END), heard);
        assertFalse(flags.active);
        assertTrue(drain(shadowOf(app)::getNextStoppedService).contains(MemoryService.class.getName()));
    }
}
