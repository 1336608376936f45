package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.rtot.TestAlertActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlertSessionTest {

    /** The test's own autopilot answers: one rtot topic with its variations. */
    public static class TopicProvider extends ContentProvider {
        static final Map<String, String> variations = new HashMap<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle reply = new Bundle();
            if ("CALL_GET_RTOT_TOPICID".equals(method)) {
                reply.putSerializable(method, "topic-alert");
            } else if ("CALL_GET_VARIATION_TO_TEST_NOW".equals(method)) {
                reply.putSerializable(method, variations.get(extras.getString("EXTRA_KEY_VARIATION_NAME")));
            }
            return reply;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Intent startSession(Application app, String body) {
        TopicProvider.variations.put("body", body);
        SessionManager3.getInstance().startSession();
        Intent started;
        Intent alert = null;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && TestAlertActivity.class.getName().equals(started.getComponent().getClassName())) {
                alert = started;
            }
        }
        SessionManager3.getInstance().endSession();
        return alert;
    }

    /** The session is process-wide: an earlier test's activity start may have opened one and left it open. */
    @Before
    public void noSessionOpen() {
        SessionManager3.getInstance().sessionActive = false;
    }

    // Started as the app starts autopilot; the alert needs a topic with a body.
    @Test
    public void sessionStartShowsTheTopicsAlert() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TopicProvider.class, AutopilotProvider.a(app).getAuthority());
        // Autopilot starts once a process: an earlier test may have started it with its own application.
        AutopilotFacade.appContext = null;
        AutopilotFacade.initialize(app, "Autopilot_10002_Config_v1_20181123_202628.json");
        SessionManager3.getInstance().context = app;
        // Sessions are process-wide: an earlier test's activities may have opened one.
        if (SessionManager3.getInstance().sessionActive) {
            SessionManager3.getInstance().endSession();
        }

        Intent alert = startSession(app, "Try the new frames");
        assertEquals("topic-alert", alert.getStringExtra("topic_id"));
        assertNull(startSession(app, ""));
    }
}
