/*
 * Dialog button listener that reports result code 0 with the tag "camera_back" to the host
 * activity when that activity is a BaseHomeActivity; with any other host the click has no further
 * effect.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.DialogInterface;

final class AbstractCameraFragment$21 implements DialogInterface.OnClickListener {
	final AbstractCameraFragment fragment;
	final Activity activity;

	AbstractCameraFragment$21(final AbstractCameraFragment abstractCameraFragment, final Activity activity) {
		this.fragment = abstractCameraFragment;
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int n) {
		if (this.activity instanceof BaseHomeActivity) {
			((BaseHomeActivity) this.activity).onResult(0, "camera_back");
		}
	}
}
