package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings' "set as default camera" switch opens the guide, which asks the system's camera chooser. */
@RunWith(RobolectricTestRunner.class)
public class SetDefaultCameraTest {

    @Test
    public void theSwitchOpensTheChooserForTheSecureCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's own camera answers the secure camera intent for now.
        ResolveInfo systemCamera = new ResolveInfo();
        systemCamera.activityInfo = new ActivityInfo();
        systemCamera.activityInfo.packageName = "com.android.camera";
        systemCamera.activityInfo.name = "com.android.camera.SecureCamera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE), systemCamera);
        Activity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("intent_extra_show_home", true)).setup().get();
        home.findViewById(R.id.a8k).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();

        PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        SwitchPreference setDefault = (SwitchPreference) page.findPreference(settings.getString(R.string.axc));
        assertFalse(setDefault.isChecked());
        // The switch stays off while the guide runs.
        assertFalse(setDefault.getOnPreferenceChangeListener().onPreferenceChange(setDefault, true));
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(SetDefaultCameraActivity.class.getName(), guide.getComponent().getClassName());

        Activity wizard = Robolectric.buildActivity(SetDefaultCameraActivity.class, guide).create().get();
        Intent chooser = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE, chooser.getAction());
        assertTrue(chooser.getBooleanExtra("intent_extra_choose_default_camera", false));
        assertTrue(app.getPackageManager().queryIntentActivities(chooser, 0).stream()
                .anyMatch(info -> MainActivity.class.getName().equals(info.activityInfo.name)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, CameraAliasActivity.class)));
    }
}
