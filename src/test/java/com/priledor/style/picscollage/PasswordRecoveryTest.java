package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.android.controller.ActivityController;

/** A forgotten password is reset from a lock screen's menu by the security question set up with the lock. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    @Test
    public void theSecurityQuestionAnsweredRightLetsTheUserSetANewPin() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockRoute.setUp(app, "2580");
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, AppLockRoute.bringToFront(app, AppLockRoute.BANK)).setup().get();
        AppLockRoute.lockScreenMenu(lock, R.id.lock_app_item_forget_password);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FindBySecurityQuestionActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<FindBySecurityQuestionActivity> find = Robolectric.buildActivity(FindBySecurityQuestionActivity.class, started).setup();
        assertEquals(app.getResources().getStringArray(R.array.security_questions_question_list)[0],
                ((TextView) find.get().findViewById(R.id.verify_security_questions_question)).getText().toString());
        EditText answer = find.get().findViewById(R.id.verify_security_questions_user_answer);
        answer.setText("Max");
        find.get().findViewById(R.id.verify_security_questions_confirm).performClick();
        assertEquals(View.VISIBLE, find.get().findViewById(R.id.verify_security_questions_wrong_answer).getVisibility());
        assertNull(shadowOf(find.get()).getNextStartedActivity());
        answer.setText("Rex");
        find.get().findViewById(R.id.verify_security_questions_confirm).performClick();

        Intent reset = shadowOf(find.get()).getNextStartedActivity();
        assertEquals(PasswordSetActivity2.class.getName(), reset.getComponent().getClassName());
        PasswordSetActivity2 set = Robolectric.buildActivity(PasswordSetActivity2.class, reset).setup().get();
        AppLockRoute.typePin(set.findViewById(R.id.pin_unlock_view), "7531");
        AppLockRoute.typePin(set.findViewById(R.id.pin_unlock_view), "7531");
        assertEquals("7531", AppLockProvider.getUnlockPin());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

        // The old PIN no longer opens Bank; the new one does.
        SettingsStore work = AppLockConfig.getInstance().prefs;
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "2580");
        assertEquals(0, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "7531");
        assertEquals(1, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));
    }
}
