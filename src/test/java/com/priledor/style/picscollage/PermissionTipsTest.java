package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The first start explains the permissions before the system asks for them. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTipsTest {

    @Test
    public void theTipsSayWhyAndContinueAsksForThePermissions() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog tips = ShadowDialog.getLatestDialog();
        TextView proceed = tips.findViewById(R.id.sn);
        assertEquals(context.getString(R.string.i20_permission_tips_button), proceed.getText().toString());

        proceed.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(tips.isShowing());
        assertNotNull(shadowOf(home).getLastRequestedPermission());
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }
}
