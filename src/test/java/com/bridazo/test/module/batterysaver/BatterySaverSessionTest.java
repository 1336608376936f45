package com.bridazo.test.module.batterysaver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.priledor.style.picscollage.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A battery saver clean stays valid when the next session starts within two minutes of the end of
 * the session that cleaned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class BatterySaverSessionTest {

    private static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cleanIsValidOnlyInASessionSoonAfterTheCleaningOne() {
        send("hs.app.session.SESSION_START");
        assertFalse(BatterySaverContentProvider.getCleanValidInCurrentSession());

        BatterySaverContentProvider.setRealCleanInCurrentSession(true);
        send("hs.app.session.SESSION_END");
        assertFalse(BatterySaverContentProvider.getRealCleanInCurrentSession());
        send("hs.app.session.SESSION_START");
        assertTrue(BatterySaverContentProvider.getCleanValidInCurrentSession());

        BatterySaverContentProvider.setRealCleanSessionEndTime(System.currentTimeMillis() - 121000);
        send("hs.app.session.SESSION_START");
        assertFalse(BatterySaverContentProvider.getCleanValidInCurrentSession());
    }
}
