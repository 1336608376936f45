/*
 * Dialog button listener for the camera permission prompt: it either opens this app's system
 * details settings page or records permission statistics and asks for the camera permission again,
 * chosen by the goToSettings flag.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AbstractCameraFragment$22 implements DialogInterface.OnClickListener {
	final AbstractCameraFragment fragment;
	final boolean goToSettings;
	final Activity activity;

	AbstractCameraFragment$22(final AbstractCameraFragment abstractCameraFragment, final boolean goToSettings,
			final Activity activity) {
		this.fragment = abstractCameraFragment;
		this.goToSettings = goToSettings;
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int n) {
		if (this.goToSettings) {
			final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			// The "package" scheme with the app's own package name points the settings screen at
			// this app.
			intent.setData(Uri.fromParts("package", this.activity.getPackageName(), null));
			// Request code 20 tags the return from settings so the fragment can recognise it.
			this.fragment.startActivityForResult(intent, 20);
		} else {
			// Stats are recorded before the new request is made.
			PermissionStats.recordDetainEvent(1, false);
			PermissionStats.recordPermissionShown(1, "paizhao");
			CameraPermissionHelper.requestCameraPermission(this.fragment);
		}
	}
}
