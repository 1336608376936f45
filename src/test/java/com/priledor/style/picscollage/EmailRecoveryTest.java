package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import local.server.LocalServer;
import local.server.UserVerifyServer;

/** A user who gave a recovery email instead of a security question resets a forgotten PIN with the code mailed to it. */
@RunWith(RobolectricTestRunner.class)
public class EmailRecoveryTest {
    private LocalServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static void waitFor(LocalServer server, int requests) throws InterruptedException {
        for (int i = 0; i < 500 && server.requests().size() < requests; i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theCodeMailedToTheRecoveryAddressLetsTheUserSetANewPin() throws Exception {
        server = new LocalServer(LocalServer.PORT);
        UserVerifyServer mail = UserVerifyServer.install(server);
        Application app = RuntimeEnvironment.getApplication();
        AppLockRoute.setUp(app, "2580", "owner@example.com");
        assertEquals("2580", AppLockProvider.getUnlockPin());

        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, AppLockRoute.bringToFront(app, AppLockRoute.BANK)).setup().get();
        AppLockRoute.lockScreenMenu(lock, R.id.lock_app_item_forget_password);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), started.getComponent().getClassName());
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, started).setup().get();
        assertEquals("owner@example.com", ((TextView) forget.findViewById(R.id.forget_password_first_edit_text)).getText().toString());

        forget.findViewById(R.id.forget_password_send_email_text).performClick();
        waitFor(server, 1);
        assertEquals(app.getString(R.string.forget_password_after_send_email_toast_hint), ShadowToast.getTextOfLatestToast());
        String code = mail.outbox.get("owner@example.com");

        // A wrong code is refused.
        EditText codeText = forget.findViewById(R.id.forget_password_second_edit_text);
        codeText.setText(code.equals("111111") ? "222222" : "111111");
        forget.findViewById(R.id.forget_password_reset_password_text).performClick();
        waitFor(server, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(forget).getNextStartedActivity());

        codeText.setText(code);
        forget.findViewById(R.id.forget_password_reset_password_text).performClick();
        waitFor(server, 3);
        Intent reset = shadowOf(forget).getNextStartedActivity();
        assertEquals(PasswordSetActivity2.class.getName(), reset.getComponent().getClassName());
        PasswordSetActivity2 set = Robolectric.buildActivity(PasswordSetActivity2.class, reset).setup().get();
        AppLockRoute.typePin(set.findViewById(R.id.pin_unlock_view), "4682");
        AppLockRoute.typePin(set.findViewById(R.id.pin_unlock_view), "4682");
        assertEquals("4682", AppLockProvider.getUnlockPin());
    }

    @Test
    public void aRecoveryAddressWithALongTopLevelDomainIsTaken() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockRoute.setUp(app, "2580", "owner@example.photos");
        assertEquals("owner@example.photos", AppLockProvider.getForgetPasswordUserEmail());
    }
}
