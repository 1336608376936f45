/*
 * Save callback that, on success, calls AbstractCameraFragment.access$8200 with the fragment and
 * ignores the saved string; errors are dropped without action.
 */
package com.priledor.style.picscollage;

final class AbstractCameraFragment$7 implements SavePhotoTask.SaveCallback {
	final AbstractCameraFragment fragment;

	AbstractCameraFragment$7(final AbstractCameraFragment abstractCameraFragment) {
		this.fragment = abstractCameraFragment;
	}

	@Override
	public final void onError() {
	}

	@Override
	public final void onSaved(final String s) {
		AbstractCameraFragment.access$8200(this.fragment);
	}
}
