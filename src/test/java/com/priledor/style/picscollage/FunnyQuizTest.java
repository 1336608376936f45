package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.tormerio.feature.funnyquiz.Quiz;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A quiz from the list takes a photo with the app's own camera, then shows the quiz result. */
@RunWith(RobolectricTestRunner.class)
public class FunnyQuizTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(ManifestMetaReader.class, "config", null);
        ReflectionHelpers.setStaticField(FunnyQuizManager.class, "quizzes", null);
    }

    @Test
    public void aQuizTakesAPhotoAndOpensItsResult() throws Exception {
        Map<String, Object> quiz = new HashMap<>();
        quiz.put("Name", "past_life");
        quiz.put("TitleText", "Who were you in a past life?");
        quiz.put("TitleUrl", "file:///quiz/past_life.png");
        quiz.put("ResultList", Collections.singletonList(Collections.singletonMap("1", "file:///quiz/king.png")));
        ReflectionHelpers.setStaticField(ManifestMetaReader.class, "config", Collections.singletonMap("Application",
                Collections.singletonMap("Home", Collections.singletonMap("FunnyQuiz", Collections.singletonList(quiz)))));
        ReflectionHelpers.setStaticField(FunnyQuizManager.class, "quizzes", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Activity quizzes = Robolectric.buildActivity(FunnyQuizActivity.class).setup().get();
        RecyclerView list = quizzes.findViewById(R.id.auq);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.acl).performClick();

        Intent capture = shadowOf(quizzes).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Activity camera = Robolectric.buildActivity(MainActivity.class, capture).setup().get();
        camera.findViewById(R.id.b2b).performClick();
        for (int i = 0; i < 200 && !camera.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(BitmapFactory.decodeFile(photo.getPath()));

        shadowOf(quizzes).receiveResult(capture, Activity.RESULT_OK, null);
        Intent result = shadowOf(quizzes).getNextStartedActivity();
        assertEquals(QuizResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("Who were you in a past life?", ((Quiz) result.getParcelableExtra(QuizResultActivity.quizExtraKey)).title);
        assertEquals(photo, result.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Activity shown = Robolectric.buildActivity(QuizResultActivity.class, result).setup().get();
        assertTrue(!shown.isFinishing());
    }
}
