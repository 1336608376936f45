package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.feature.funnyquiz.Quiz;

import local.server.LocalServer;
import local.server.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;


/** A quiz push opens the quiz on the app's own camera; the photo taken goes into the quiz's result picture. */
@RunWith(RobolectricTestRunner.class)
public class FunnyQuizTest {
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
    public void aQuizTakesAPhotoAndShowsItsResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppRoute.pushAndTap("0:9", "Who were you in a past life?", "Take the quiz", "FunnyQuiz", "past_life");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent quizIntent = shadowOf(main).getNextStartedActivity();
        Activity quizzes = Robolectric.buildActivity(FunnyQuizActivity.class, quizIntent).setup().get();

        Intent capture = shadowOf(quizzes).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Activity camera = Robolectric.buildActivity(MainActivity.class, capture).setup().get();
        camera.findViewById(R.id.b2b).performClick();
        for (int i = 0; i < 2000 && !camera.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(BitmapFactory.decodeFile(photo.getPath()));

        shadowOf(quizzes).receiveResult(capture, Activity.RESULT_OK, null);
        Intent result = shadowOf(quizzes).getNextStartedActivity();
        assertEquals("Who were you in a past life?", ((Quiz) result.getParcelableExtra(QuizResultActivity.quizExtraKey)).title);
        Activity shown = Robolectric.buildActivity(QuizResultActivity.class, result).setup().get();
        RecyclerView share = shown.findViewById(R.id.aut);
        for (int i = 0; i < 2000 && share.getAdapter() == null; i++) { // the share row comes with the result
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The result picture is drawn on one of the quiz's frames (3:4), fetched from the resource server.
        Bitmap composed = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.aur)).getDrawable()).getBitmap();
        assertEquals(composed.getWidth() * 4 / 3, composed.getHeight(), 1);
        assertTrue(server.requests().toString().matches(".*GET /resources/quiz/past_life_(king|pirate).png.*"));
    }

    @Test
    public void turningTheQuizListDoesNotOpenTheCameraAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppRoute.pushAndTap("0:9", "Who were you in a past life?", "Take the quiz", "FunnyQuiz", "past_life");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ActivityController<FunnyQuizActivity> quizzes = Robolectric.buildActivity(FunnyQuizActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(quizzes.get()).getNextStartedActivity().getAction());

        Configuration turned = new Configuration(app.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        quizzes.configurationChange(turned);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp") // a 1080 px wide screen
    public void aQuizCardSpansTheScreenAndItsPlayStartsThatQuiz() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppRoute.pushAndTap("0:9", "Who were you in a past life?", "Take the quiz", "FunnyQuiz", "past_life");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Activity quizzes = Robolectric.buildActivity(FunnyQuizActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(quizzes).getNextStartedActivityForResult(); // the pushed quiz's photo; the user comes back to the list

        RecyclerView list = quizzes.findViewById(R.id.auq);
        AppRoute.layOut(quizzes);
        View pet = list.getChildAt(1);
        assertEquals("Which pet are you?", ((TextView) pet.findViewById(R.id.acb)).getText().toString());
        Button play = pet.findViewById(R.id.acl);
        for (int i = 0; i < 2000 && !"Play".contentEquals(play.getText()); i++) { // once the card's picture is in from the server
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AppRoute.layOut(quizzes);
        assertEquals(list.getWidth(), pet.getWidth());
        assertTrue(play.isEnabled());
        // A button a finger hits (48 dp at the least), with room for its whole word.
        assertTrue(play.getWidth() >= 48 * quizzes.getResources().getDisplayMetrics().density);
        assertTrue(play.getPaint().measureText("Play") <= play.getWidth() - play.getTotalPaddingLeft() - play.getTotalPaddingRight());

        play.performClick();
        Intent capture = shadowOf(quizzes).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(quizzes).receiveResult(capture, Activity.RESULT_OK, null);
        Intent result = shadowOf(quizzes).getNextStartedActivity();
        assertEquals("Which pet are you?", ((Quiz) result.getParcelableExtra(QuizResultActivity.quizExtraKey)).title);
    }
}
