package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tormerio.app.push.impl.FcmFirebaseMessagingService;
import com.tormerio.feature.funnyquiz.Quiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;


/** A quiz push from Firebase, as the app's start registers it: its tap opens that quiz. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void quizPushOpensTheQuizOnceAndIsNotPostedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        List<Notification> posted = push(app);
        assertEquals(1, posted.size());
        assertEquals("Which pet are you?", shadowOf(posted.get(0)).getContentTitle().toString());
        posted.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent quizScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(FunnyQuizActivity.class.getName(), quizScreen.getComponent().getClassName());
        assertEquals("pet", ((Quiz) quizScreen.getParcelableExtra(FunnyQuizManager.extraQuizKey)).code);

        // The quiz now counts as taken, so it is not pushed again.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        assertEquals(0, push(app).size());
    }

    @Test
    public void pushWithoutAnActionOpensTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "0:4").putExtra("Title", "New filters").putExtra("Body", "Come and see");
        Robolectric.buildService(FcmFirebaseMessagingService.class, message).create().startCommand(0, 1);
        List<Notification> posted = posted(app);
        assertEquals(1, posted.size());
        posted.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The push notifications posted (the start's ongoing toggle notification aside). */
    private static List<Notification> push(Context context) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "0:3").putExtra("Title", "Which pet are you?")
                .putExtra("Body", "Take the quiz").putExtra("ActionType", "FunnyQuiz").putExtra("Name", "pet")
                .putExtra("TargetType", "FunnyQuiz").putExtra("TargetId", "pet");
        Robolectric.buildService(FcmFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return posted(context);
    }

    private static List<Notification> posted(Context context) {
        List<Notification> posted = new ArrayList<>();
        for (Notification n : shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (NotificationManager2.CHANNEL_ID.equals(n.getChannelId())) {
                posted.add(n);
            }
        }
        return posted;
    }
}
