/*
 * Handles the storage permission for the settings screen's screen-capture switch.
 * requestStoragePermission either applies the grant at once or asks with request code 1.
 * onStoragePermissionResult then applies the grant, or clears the switch on the "more" fragment.
 */
package com.priledor.style.picscollage;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

final class StoragePermissionHelper {

	private static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

	static void requestStoragePermission(SettingsActivity activity) {
		if (PermissionUtils.hasPermissions(activity, storagePermissions)) {
			// permission already granted
			SettingsActivity.applyStoragePermissionGranted();
		} else {
			// show permission dialog directly
			ActivityCompat.requestPermissions(activity,
					storagePermissions,
					1);
		}
	}

	static void onStoragePermissionResult(final SettingsActivity activity, int requestCode, int[] grantResults) {
		// Only code 1 is handled; other codes reach this call from the activity and are ignored.
		if (requestCode == 1) {
			if (PermissionUtils.verifyPermissions(grantResults)) {
				SettingsActivity.applyStoragePermissionGranted();
			} else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, storagePermissions)) {
				// Show settings dialog
				PermissionHelper.showSettingsDialogForResult(activity,
						R.string.aha,
						R.string.ah_,
						new PermissionHelper.RationaleCallback() {
							@Override
							public void onPositiveClick() {

							}

							@Override
							public void onNegativeClick() {
								SettingsActivity.MoreSettingsFragment moreSettingsFragment =
										(SettingsActivity.MoreSettingsFragment) activity.getFragmentManager()
												.findFragmentByTag("more");
								if (moreSettingsFragment != null) {
									moreSettingsFragment.uncheckStoragePreference();
								}
							}
						},
						5);
			} else {
				// A plain denial clears the switch at once, if the "more" fragment is still
				// attached.
				SettingsActivity.MoreSettingsFragment moreSettingsFragment =
						(SettingsActivity.MoreSettingsFragment) activity.getFragmentManager()
								.findFragmentByTag("more");
				if (moreSettingsFragment != null) {
					moreSettingsFragment.uncheckStoragePreference();
				}
			}
		}
	}
}
