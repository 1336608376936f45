package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import local.server.LocalServer;

/** A forgotten password is reset by a code mailed to the stored address (the mail service is a local server). */
@RunWith(RobolectricTestRunner.class)
public class EmailRecoveryTest {
    private LocalServer server;

    private static void setConfig(Map<String, ?> config) throws Exception {
        Field field = ManifestMetaReader.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(null, config);
    }

    @After
    public void tearDown() throws Exception {
        setConfig(null);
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
    public void theMailedCodeLetsTheUserSetANewPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        String ok = "{\"meta\":{\"code\":200}}";
        server = new LocalServer().serve("/send", "application/json", ok)
                .serve("/verify", "application/json", "{\"meta\":{\"code\":200},\"data\":{\"status\":\"OK\"}}");
        Map<String, Object> appLock = new HashMap<>();
        appLock.put("ForgotPasswordSendEmailUrl", server.url() + "/send");
        appLock.put("ForgotPasswordVerifyUrl", server.url() + "/verify");
        setConfig(Collections.singletonMap("Application", Collections.singletonMap("Modules", Collections.singletonMap("AppLock", appLock))));
        AppLockProvider.setForgetPasswordUserEmail("owner@example.com");

        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent(app, ForgetPasswordActivity.class)).setup().get();
        activity.findViewById(R.id.forget_password_send_email_text).performClick();
        waitFor(server, 1);
        assertTrue(server.requests().get(0), server.requests().get(0).startsWith("POST /send") && server.requests().get(0).contains("owner@example.com"));
        assertEquals(app.getString(R.string.forget_password_after_send_email_toast_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.forget_password_second_edit_text)).setText("482913");
        activity.findViewById(R.id.forget_password_reset_password_text).performClick();
        waitFor(server, 2);
        assertTrue(server.requests().get(1), server.requests().get(1).startsWith("POST /verify") && server.requests().get(1).contains("482913"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordSetActivity2.class.getName(), next.getComponent().getClassName());
    }
}
