package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Unlocking the app while a new intruder photo waits opens the guide that sets after how many wrong tries the selfie is taken. */
@RunWith(RobolectricTestRunner.class)
public class AppLockGuideTest {

    @Test
    public void theRightPinWithANewIntruderPhotoOpensTheGuideWhichSavesTheChosenCount() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        AppLockProvider.setLockStyle(102);
        AppLockProvider.setUnlockPin("1234");
        AppLockProvider.setIntruderSelfieTriggerCount(3);
        AppLockProvider.setNewIntruderPhoto(true);

        SelfLockActivity2 lock = Robolectric.buildActivity(SelfLockActivity2.class).setup().get();
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "1234");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
        Intent started = shadowOf(lock).getNextStartedActivity();
        assertEquals(AppLockGuideActivity.class.getName(), started.getComponent().getClassName());

        AppLockGuideActivity guide = Robolectric.buildActivity(AppLockGuideActivity.class, started).setup().get();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView list = choice.findViewById(R.id.dialog_fragment_intruder_times_choice_list_view);
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        assertEquals(5, guide.selectedValue);

        // Cancel keeps the stored count and the guide; OK saves the choice and ends it.
        choice.findViewById(R.id.dialog_fragment_intruder_times_choice_cancel).performClick();
        assertEquals(3, AppLockProvider.getIntruderSelfieTriggerCount());
        guide.findViewById(R.id.intruder_setting_enter).performClick();
        choice = ShadowDialog.getLatestDialog();
        list = choice.findViewById(R.id.dialog_fragment_intruder_times_choice_list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        choice.findViewById(R.id.dialog_fragment_intruder_times_choice_ok).performClick();
        assertEquals(1, AppLockProvider.getIntruderSelfieTriggerCount());
        assertTrue(guide.isFinishing());
    }
}
