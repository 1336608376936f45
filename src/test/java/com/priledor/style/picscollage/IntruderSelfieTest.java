package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** Three wrong PINs on Chat's lock screen take a front-camera photo; the next unlock shows the alert, which leads to the photos and their settings. */
@RunWith(RobolectricTestRunner.class)
public class IntruderSelfieTest {

    @Test
    public void theThirdWrongPinTakesAPhotoThatTheNextUnlockShows() {
        Application app = RuntimeEnvironment.getApplication();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        AppLockRoute.setUp(app, "2580");

        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, AppLockRoute.bringToFront(app, AppLockRoute.CHAT)).setup().get();
        SurfaceView camera = lock.findViewById(R.id.camera_surface);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.INVISIBLE, camera.getVisibility());
            AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "1111");
        }
        assertEquals(View.VISIBLE, camera.getVisibility());
        // The system creates the shown preview's surface; the camera takes the photo.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(camera)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(View.INVISIBLE, camera.getVisibility());
        assertTrue(AppLockProvider.hasNewIntruderPhoto());

        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "2580");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(IntruderAlertActivity.class.getName(), started.getComponent().getClassName());
        IntruderAlertActivity alert = Robolectric.buildActivity(IntruderAlertActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String description = ((TextView) dialog.findViewById(R.id.intruder_alert_description)).getText().toString();
        assertTrue(description, description.contains("Chat"));

        // Its button opens the lock's home, which shows the intruder photos.
        dialog.findViewById(R.id.intruder_alert_button).performClick();
        Intent jump = shadowOf(alert).getNextStartedActivity();
        assertEquals(EntranceActivityA.class.getName(), app.getPackageManager().resolveActivity(jump, 0).activityInfo.name);
        EntranceActivityA home = Robolectric.buildActivity(EntranceActivityA.class, jump.setClassName(app, EntranceActivityA.class.getName())).setup().get();
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(IntruderSelfieAlertActivity.class.getName(), started.getComponent().getClassName());
        IntruderSelfieAlertActivity photos = Robolectric.buildActivity(IntruderSelfieAlertActivity.class, started).setup().visible().get();
        ListView list = photos.findViewById(R.id.photos_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(false, AppLockProvider.hasNewIntruderPhoto());
        // Tapping the photo opens it with the app it was taken on.
        list.getAdapter().getView(0, null, list).findViewById(R.id.intruder_photo_round_view).performClick();
        IntruderPhotoViewerActivity viewer = Robolectric.buildActivity(IntruderPhotoViewerActivity.class, shadowOf(photos).getNextStartedActivity()).setup().visible().get();
        assertEquals("Chat", ((TextView) viewer.findViewById(R.id.selfie_app_name)).getText().toString());

        // Its settings choose after how many wrong tries the photo is taken.
        shadowOf(photos).clickMenuItem(R.id.intruder_setting_enter);
        IntruderSelfieSettingActivity settings = Robolectric.buildActivity(IntruderSelfieSettingActivity.class, shadowOf(photos).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.selfie_times_setting_body).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView times = choice.findViewById(R.id.dialog_fragment_intruder_times_choice_list_view);
        times.performItemClick(times.getAdapter().getView(1, null, times), 1, 1);
        choice.findViewById(R.id.dialog_fragment_intruder_times_choice_ok).performClick();
        assertEquals(2, AppLockProvider.getIntruderSelfieTriggerCount());
    }
}
