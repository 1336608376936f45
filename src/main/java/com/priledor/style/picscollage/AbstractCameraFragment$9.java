/*
 * Permission callback that, once granted, hands the fragment's frozen bitmap to PhotoEditActivity
 * and starts it for result with request code 1; a denial does nothing.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.text.TextUtils;

final class AbstractCameraFragment$9 implements PermissionHelper.PermissionCallback {
	final AbstractCameraFragment fragment;
	final PhotoEditActivity.EntryType entryType;
	final String controllerName;

	AbstractCameraFragment$9(final AbstractCameraFragment abstractCameraFragment,
			final PhotoEditActivity.EntryType entryType) {
		this.fragment = abstractCameraFragment;
		this.entryType = entryType;
		// The constructor fixes this to null, so the "controller_name" extra below is never added.
		this.controllerName = null;
	}

	@Override
	public final void onDenied() {
	}

	@Override
	public final void onGranted() {
		// The bitmap is passed through a static field rather than the intent, and is set before
		// the activity starts.
		PhotoEditActivity.pendingBitmap = this.fragment.frozenBitmap;
		final Intent intent = new Intent(this.fragment.getActivity(), PhotoEditActivity.class);
		// SINGLE_TOP delivers the intent to an existing PhotoEditActivity already at the top
		// instead of creating another.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("intent_extra_entry_type", this.entryType);
		intent.putExtra("intent_extra_edit_photo_from_key", true);
		if (!TextUtils.isEmpty(this.controllerName)) {
			intent.putExtra("controller_name", this.controllerName);
		}
		this.fragment.startActivityForResult(intent, 1);
	}
}
