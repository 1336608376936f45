package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tormerio.app.push.impl.FcmFirebaseMessagingService;
import com.tormerio.feature.funnyquiz.Quiz;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A quiz push from Firebase, as the app's start registers it: its tap opens that quiz. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(ManifestMetaReader.class, "config", null);
        ReflectionHelpers.setStaticField(FunnyQuizManager.class, "quizzes", null);
    }

    @Test
    public void quizPushOpensTheQuizOnceAndIsNotPostedAgain() throws Exception {
        Map<String, Object> quiz = new HashMap<>();
        quiz.put("Name", "cat");
        quiz.put("TitleText", "Which cat are you?");
        quiz.put("TitleUrl", "cat_title");
        quiz.put("ResultList", Collections.singletonList(Collections.singletonMap("Url", "cat_1")));
        ReflectionHelpers.setStaticField(ManifestMetaReader.class, "config", Collections.singletonMap("Application",
                Collections.singletonMap("Home", Collections.singletonMap("FunnyQuiz", Collections.singletonList(quiz)))));
        ReflectionHelpers.setStaticField(FunnyQuizManager.class, "quizzes", null);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        List<Notification> posted = push(manager);
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Which cat are you?", shadowOf(notification).getContentTitle().toString());
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("cat", ((Quiz) home.getParcelableExtra(FunnyQuizManager.extraQuizKey)).code);
        assertTrue(FunnyQuizManager.getQuizzes().get(0).enabled);

        // A quiz already taken is not pushed again.
        manager.cancelAll();
        assertEquals(0, push(manager).size());
    }

    /** The push notifications posted (the start's ongoing toggle notification aside). */
    private static List<Notification> push(NotificationManager manager) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "0:3")
                .putExtra("Title", "Which cat are you?")
                .putExtra("Body", "Take the quiz")
                .putExtra("ActionType", "FunnyQuiz")
                .putExtra("Name", "cat")
                .putExtra("TargetType", "FunnyQuiz")
                .putExtra("TargetId", "cat");
        Robolectric.buildService(FcmFirebaseMessagingService.class, message).create().startCommand(0, 1);
        List<Notification> posted = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (NotificationManager2.CHANNEL_ID.equals(n.getChannelId())) {
                posted.add(n);
            }
        }
        return posted;
    }
}
