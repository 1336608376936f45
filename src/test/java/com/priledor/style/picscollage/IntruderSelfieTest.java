package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tormerio.feature.applock.intruderselfie.IntruderPhotoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** After the set number of wrong tries the front camera is started; the alert names the app the intruder tried. */
@RunWith(RobolectricTestRunner.class)
public class IntruderSelfieTest {

    @Test
    public void theThirdWrongPinStartsTheCameraAndTheAlertNamesTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        EventTracker.appContext = app;
        AppLockProvider.setLockStyle(102);
        AppLockProvider.setUnlockPin("1234");
        AppLockProvider.setIntruderSelfieEnabled(true);
        AppLockProvider.setIntruderSelfieTriggerCount(3);
        AppLockConfig.getInstance().performToLockApp("Chat", "com.example.chat", Color.BLUE);
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View camera = lock.findViewById(R.id.camera_surface);

        for (int i = 1; i <= 3; i++) {
            assertEquals(View.INVISIBLE, camera.getVisibility());
            AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "9999");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(View.VISIBLE, camera.getVisibility());

        IntruderPhotoManager.getInstance().savePhoto(app.getPackageName(), new byte[]{1, 2, 3});
        Robolectric.buildActivity(IntruderAlertActivity.class, new Intent(app, IntruderAlertActivity.class)).setup();
        Dialog alert = ShadowDialog.getLatestDialog();
        String description = ((TextView) alert.findViewById(R.id.intruder_alert_description)).getText().toString();
        assertTrue(description, description.contains(app.getString(R.string.app_name)));
    }
}
