package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A forgotten password is reset after the security question is answered; a wrong answer is refused. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    @Test
    public void theRightAnswerLeadsToANewPasswordAndAWrongOneIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        AppLockProvider.setSecurityQuestionQuestion(SecurityQuestionUtils.scrambleText("First pet?"));
        AppLockProvider.setSecurityQuestionAnswer(SecurityQuestionUtils.scrambleText("Rex"));
        AppLockProvider.setSecurityQuestionConfigured();

        FindBySecurityQuestionActivity activity = Robolectric.buildActivity(FindBySecurityQuestionActivity.class,
                new Intent(app, FindBySecurityQuestionActivity.class)).setup().get();
        assertEquals("First pet?", ((TextView) activity.findViewById(R.id.verify_security_questions_question)).getText().toString());
        EditText answer = activity.findViewById(R.id.verify_security_questions_user_answer);
        View confirm = activity.findViewById(R.id.verify_security_questions_confirm);

        answer.setText("Max");
        confirm.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verify_security_questions_wrong_answer).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        answer.setText(" rEx ");
        confirm.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordSetActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
