package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Explains that the app needs access to the photos and offers the app's system settings page,
 * where the permission is granted.
 */
public final class PermissionDialog extends BaseAlertDialog {

    public PermissionDialog(Activity activity) {
        super(activity, 0, R.string.rate_alert_permission_message);
        addButton(R.string.rate_alert_settings, this::openAppSettings, null);
        addButton(R.string.rate_alert_close, null, null);
    }

    private void openAppSettings() {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
