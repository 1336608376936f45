/*
 * Base for picker pages. On attach it reads three mode flags from the arguments and finds an
 * OnPhotosSelectedListener in the parent fragment or the context, failing attach if neither has
 * one. The other methods are empty or false defaults that subclasses override, such as
 * AlbumPickerFragment forwarding them to its children.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import java.util.List;

public class BasePickerFragment extends VisibilityFragment {
	protected BasePickerFragment.OnPhotosSelectedListener listener;
	protected boolean selectPhotosMode;
	boolean collagePhotosMode;
	protected boolean selectOnePhotoMode;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// getArguments must already be set before attach, and a missing key reads as false.
		this.collagePhotosMode = getArguments().getBoolean("isCollagePhotosMode");
		this.selectOnePhotoMode = getArguments().getBoolean("isSelectOnePhotoMode");
		this.selectPhotosMode = getArguments().getBoolean("key_is_in_select_photos_mode", false);
		// When the parent fragment is set it must implement OnPhotosSelectedListener, otherwise the context must. If
		// neither does, attach throws.
		if (getParentFragment() != null) { // 找正确宿主
			if (!(getParentFragment() instanceof BasePickerFragment.OnPhotosSelectedListener)) {
				throw new RuntimeException("No instance of listener.");
			}

			this.listener = (BasePickerFragment.OnPhotosSelectedListener) getParentFragment();
		} else if (context instanceof BasePickerFragment.OnPhotosSelectedListener) {
			this.listener = (BasePickerFragment.OnPhotosSelectedListener) context;
		} else {
			throw new RuntimeException("No instance of listener.");
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}

	/**
	 * A false return from these defaults means the call was not handled. For onBackPressed, it
	 * leaves the back press to the caller.
	 */
	public boolean updateVisibility() {
		return false;
	}

	public void setOptions(MediaItem item) {
	}

	public boolean isAlbumPickerShown() {
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onPagePause() {
	}

	public void onShow() {
	}

	public void onEnter() {
	}

	public void onExit() {
	}

	public void becomeVisible() {
	}

	public String becomeHidden() {
		return null;
	}

	public void onHide() {
	}

	public interface OnPhotosSelectedListener {
		void notifySelected(List<?> items);
	}
}
