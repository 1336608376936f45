package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Tools -> App locker sets the lock up on the apps the user picks, with a PIN typed twice; the next visit opens the lock's home. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSetupTest {

    @Test
    public void theAppLockerGuideLocksChatAndBankBehindAPinConfirmedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockRoute.installApps(app);
        Intent started = AppLockRoute.openAppLocker(app);  // its row reads "App Lock"
        assertEquals(AppLockGuideDoneActivity.class.getName(), started.getComponent().getClassName());
        AppLockGuideDoneActivity done = AppLockRoute.open(AppLockGuideDoneActivity.class, started);
        done.findViewById(R.id.notification_activate_button).performClick();
        GuideAppProtectedActivity guide = AppLockRoute.open(GuideAppProtectedActivity.class, shadowOf(app).getNextStartedActivity());
        AppLockRoute.idle(1000);
        RecyclerView list = guide.findViewById(R.id.guide_app_protected_smart_recycler_view);
        AppLockRoute.tapRow(list, R.id.guide_app_protected_item_app_name, "Chat");
        AppLockRoute.tapRow(list, R.id.guide_app_protected_item_app_name, "Bank");
        assertEquals(app.getString(R.string.guide_app_protected_bottom_button_next, 2),
                ((TextView) guide.findViewById(R.id.guide_app_protected_next_button)).getText().toString());
        guide.findViewById(R.id.guide_app_protected_next_button).performClick();

        PasswordSetActivity set = AppLockRoute.open(PasswordSetActivity.class, shadowOf(app).getNextStartedActivity());
        set.findViewById(R.id.guide_password_set_option_text).performClick(); // pattern -> PIN
        AppLockRoute.typePin(set.findViewById(R.id.guide_password_set_pin_unlock_view), "2580");
        AppLockRoute.typePin(set.findViewById(R.id.guide_password_set_pin_unlock_view), "1111");
        assertEquals(app.getString(R.string.guide_password_set_msg_pin_not_confirmed),
                ((TextView) set.findViewById(R.id.guide_password_set_subtitle_text)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        AppLockRoute.typePin(set.findViewById(R.id.guide_password_set_pin_unlock_view), "2580");

        // No Google account here: the security question page follows, then the lock's home.
        SecurityQuestionActivity question = AppLockRoute.open(SecurityQuestionActivity.class, shadowOf(app).getNextStartedActivity());
        ((EditText) question.findViewById(R.id.security_questions_user_answer)).setText("Rex");
        question.findViewById(R.id.security_questions_save).performClick();
        EntranceActivityA home = AppLockRoute.open(EntranceActivityA.class, shadowOf(app).getNextStartedActivity());
        AppLockRoute.idle(1000);
        assertEquals("2580", AppLockProvider.getUnlockPin());
        assertEquals(2, AppLockProvider.getLockedAppCount());
        assertTrue(AppLockProvider.isAppLocked(AppLockRoute.CHAT) && AppLockProvider.isAppLocked(AppLockRoute.BANK));
        assertTrue(AppLockProvider.isAppLockEnabled());
        RecyclerView rows = home.findViewById(R.id.app_lock_home_recycler_view);
        assertEquals(3, rows.getAdapter().getItemCount());

        // Once set up, the App locker row opens the lock's home; after the user left the app, it asks the PIN first.
        AppLockRoute.leaveApp(app);
        Intent again = AppLockRoute.openAppLocker(app);
        assertEquals(EntranceActivityA.class.getName(), again.getComponent().getClassName());
        EntranceActivityA reopened = AppLockRoute.open(EntranceActivityA.class, again);
        ShadowActivity.IntentForResult ask = shadowOf(reopened).getNextStartedActivityForResult();
        while (ask != null && ask.requestCode != 2) {
            ask = shadowOf(reopened).getNextStartedActivityForResult(); // the earlier, plain starts
        }
        assertEquals(SelfLockActivity.class.getName(), ask.intent.getComponent().getClassName());
        SelfLockActivity self = AppLockRoute.open(SelfLockActivity.class, ask.intent);
        AppLockRoute.typePin(self.findViewById(R.id.pin_keyboard_normal_view), "1111");
        assertFalse(self.isFinishing());
        AppLockRoute.typePin(self.findViewById(R.id.pin_keyboard_normal_view), "2580");
        assertTrue(self.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(self).getResultCode());
        shadowOf(reopened).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertFalse(reopened.isFinishing());
    }

    @Test
    public void theRecommendationPushOpensTheGuideAndStopsOnceTheLockIsSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLockRoute.installApps(app);
        // The alarm the app set at its start goes off; the push it posts is tapped.
        Intent picker = AppLockRoute.openFromPush(app, AppLockPushReceiver.class, 103914);
        assertEquals(GuideAppProtectedActivity.class.getName(), picker.getComponent().getClassName());
        AppLockRoute.setUpFrom(app, picker, "2580", null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(103914));
        assertTrue(AppLockProvider.isAppLocked(AppLockRoute.CHAT) && AppLockProvider.isAppLockEnabled());

        assertNull(AppLockRoute.openFromPush(app, AppLockPushReceiver.class, 103914));
    }
}
