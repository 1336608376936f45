package com.bridazo.test.module.memoryboost.normalboost;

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
 * A session start tells whether memory was boosted within the clean interval; a session end stamps
 * the end of a session that had a real boost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class NormalBoostReceiverTest {

    private static void send(String action) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionStartMarksARecentBoostValidAndSessionEndStampsIt() {
        send("hs.app.session.SESSION_START");
        assertFalse(NormalBoostProvider.isCleanValidInCurrentSession());

        NormalBoostProvider.setRealCleanTime();
        NormalBoostProvider.setRealCleanInCurrentSession(true);
        send("hs.app.session.SESSION_END");
        assertTrue(NormalBoostProvider.getRealCleanSessionEndTime() > 0);
        assertFalse(NormalBoostProvider.isRealCleanInCurrentSession());

        send("hs.app.session.SESSION_START");
        assertTrue(NormalBoostProvider.isCleanValidInCurrentSession());
    }
}
