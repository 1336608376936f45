/*
 * Opens the system chooser for the secure still-image camera intent and, unless the intent says
 * otherwise, attaches the DefaultCameraOverlay guide over it. CameraAliasActivity is enabled only
 * around the launch. Each successful launch raises the prompt count and stores the session ID,
 * which SetDefaultCameraUtils reads to limit how often prompts appear. After the chooser returns
 * or the activity stops, refreshDefaultState re-checks the state and logs a success.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SetDefaultCameraActivity extends Activity {
    private boolean shouldShowWizard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        ComponentName cn = new ComponentName(this, CameraAliasActivity.class);
        // The alias stays enabled only for this launch; the finally block returns it to its
        // manifest default whether or not startActivityForResult throws.
        pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        if (ScreenUtils3.isLollipopOrLater) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("intent_extra_choose_default_camera", true);
        intent.putExtra("intent_extra_camera_activity_from_internal", true);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before launching, so only a successful launch stores count + 1.
        int count = sp.getInt("showPromptSetCameraDefaultCount", 0);
        try {
            startActivityForResult(intent, 0);
            Analytics.logEvent("set_default_tip_showed");
            SharedPreferences.Editor ed = sp.edit();
            ed.putInt("showPromptSetCameraDefaultCount", count + 1);
            ed.putLong("lastShowPromptSetCameraDefaultSession", FrameworkSessionHelper.getCurrentSessionId());
            ed.apply();
        } catch (SecurityException e) {
            finish();
            return;
        } finally {
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }
        // Defaults to true when the starting intent carries no such extra.
        shouldShowWizard = getIntent().getBooleanExtra("intent_key_should_show_wizard", true);
        if (shouldShowWizard) {
            DefaultCameraOverlay.get().prepare();
            // If the overlay cannot be attached, the activity finishes, because there is nothing
            // to show.
            if (!DefaultCameraOverlay.get().attachTo(this)) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshDefaultState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        refreshDefaultState();
    }

    private void refreshDefaultState() {
        if (shouldShowWizard) {
            DefaultCameraOverlay.get().prepare();
        }
        // After a SELECT_LAUNCHER guide, a resolve that now gives TAP_ALWAYS means the user picked
        // this app once. The activity restarts itself so a new guide is built for the tap-always
        // step. The method returns here either way, so the success check below is skipped.
        if (DefaultCameraGuideView.getLastResolvedType() == DefaultCameraGuideView.GuideType.SELECT_LAUNCHER) {
            if (DefaultCameraGuideView.resolveType(this) == DefaultCameraGuideView.GuideType.TAP_ALWAYS) {
                finish();
                startActivity(new Intent(this, SetDefaultCameraActivity.class));
            }
            return;
        }
        if (SetDefaultCameraUtils.isCameraDefault()) {
            AutopilotFacade.getDoubleVariation("topic-1528440876371-303", "default_camera_show_occasion", 0.0);
            EventTracker.logTopicEvent("topic-1528440876371-303", "set_default_camera_succeed");
            Analytics.logEvent("set_default_success");
        }
    }
}
