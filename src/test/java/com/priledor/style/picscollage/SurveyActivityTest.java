package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Leaving the home offers the shipped survey; the prompt opens the survey address the app gives it, or just closes. */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    @Before
    public void setUp() {
        AppContext.context = RuntimeEnvironment.getApplication();
    }

    private SurveyActivity open(String voteUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SurveyActivity.class);
        if (voteUrl != null) {
            intent.putExtra("VOTE_URL", voteUrl);
        }
        return Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
    }

    @Test
    public void startOpensTheSurveyAndCloses() {
        SurveyActivity activity = open("https://survey.example/vote");

        activity.findViewById(R.id.surveymonkey_start).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://survey.example/vote", started.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAnAddressStartOnlyCloses() {
        SurveyActivity activity = open(null);

        activity.findViewById(R.id.surveymonkey_start).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheHomeOffersTheShippedSurveyOnce() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        home.onBackPressed();

        Intent prompt = shadowOf(home).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), prompt.getComponent().getClassName());
        assertTrue(!home.isFinishing());
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, prompt).setup().get();
        survey.findViewById(R.id.surveymonkey_start).performClick();
        assertEquals("http://127.0.0.1:8931/resources/survey/index.html", shadowOf(survey).getNextStartedActivity().getDataString());

        // Answered once, the next leave closes the app.
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
