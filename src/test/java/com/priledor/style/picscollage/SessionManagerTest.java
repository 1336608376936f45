package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's session: opened by the first started activity, closed when the user leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class SessionManagerTest {

    private static Intent lastBroadcast(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().startsWith("hs.app.session.")) {
                return sent.get(i);
            }
        }
        return null;
    }

    /** Activities of earlier tests in this process may still be counted. */
    @Before
    public void endAnyOpenSession() {
        SessionManager.getInstance().forceEndSession2();
    }

    @Test
    public void firstActivityOpensASessionAndBackClosesIt() {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager manager = SessionManager.getInstance();

        manager.onActivityStart3();
        Intent start = lastBroadcast(app);
        assertEquals(SessionManager.SESSION_START, start.getAction());
        int id = start.getIntExtra("hs.app.session.SESSION_ID", 0);
        assertTrue(id > 0);
        assertTrue(manager.sessionActive);

        manager.onActivityStop3(true);
        assertEquals(SessionManager.SESSION_END, lastBroadcast(app).getAction());
        assertEquals(false, manager.sessionActive);

        // The next session counts on from the stored total.
        manager.onActivityStart3();
        assertEquals(id + 1, lastBroadcast(app).getIntExtra("hs.app.session.SESSION_ID", 0));
    }

    @Test
    public void homeKeyEndsTheSessionAtOnceOtherExitsWait() {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager manager = SessionManager.getInstance();

        manager.onActivityStart3();
        manager.onActivityStop3(false);
        // Leaving by another way waits for the timeout, so the session stays open.
        assertTrue(manager.sessionActive);

        manager.onActivityStart3();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        manager.onActivityStop3(false);
        assertEquals(SessionManager.SESSION_END, lastBroadcast(app).getAction());
        assertEquals(false, manager.sessionActive);
    }
}
