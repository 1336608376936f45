package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import local.server.LocalServer;
import local.server.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A quiz push leads through the camera to the quiz result, whose share row sends it to an app that takes images. */
@RunWith(RobolectricTestRunner.class)
public class QuizShareRowTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = ResourceServer.install(new LocalServer(LocalServer.PORT));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theResultsShareRowSendsItToAnAppThatTakesImages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // A chat app on the phone takes images.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter takesImages = new IntentFilter(Intent.ACTION_SEND);
        takesImages.addCategory(Intent.CATEGORY_DEFAULT);
        takesImages.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, takesImages);

        AppRoute.pushAndTap("0:17", "Who were you in a past life?", "Take the quiz", "FunnyQuiz", "past_life");
        Activity home = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Activity quiz = Robolectric.buildActivity(FunnyQuizActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        Intent capture = shadowOf(quiz).getNextStartedActivity();
        Activity camera = Robolectric.buildActivity(MainActivity.class, capture).setup().get();
        camera.findViewById(R.id.b2b).performClick();
        for (int i = 0; i < 200 && !camera.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(quiz).receiveResult(capture, Activity.RESULT_OK, null);
        Activity result = Robolectric.buildActivity(QuizResultActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
        RecyclerView share = result.findViewById(R.id.aut);
        for (int i = 0; i < 500 && (share.getAdapter() == null || share.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, share.getAdapter().getItemCount());
        share.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        share.layout(0, 0, 1080, share.getMeasuredHeight());

        share.getChildAt(0).performClick();
        Intent sent = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(chat, sent.getComponent());
        assertEquals("content", ((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
