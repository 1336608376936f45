/*
 * Hosts an album grid and a photo grid for the chosen album as child fragments in R.id.tc, under
 * two fixed tags, and switches between them. currentTag records which child is in front. Calls
 * such as onShow, onHide, becomeVisible, updateVisibility and onPagePause go only to the child
 * with that tag, while back presses and setOptions go to every child. Choosing an album in
 * onAlbumChanged hides the album grid and adds a photo grid. Back or a page pause removes the
 * photo grid and shows the album grid again. Each switch sends the new title to the
 * OnAlbumSelectedListener found in onAttach, and photo selections from children pass up through
 * notifySelected.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.FragmentTransaction;

import android.support.v4.app.FragmentManager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

//如果我们要必须确保某个显示Fragment是可以back事件销毁，或者其内部存在子Fragment那么需要去考虑管理FragmentManager

public final class AlbumPickerFragment extends BasePickerFragment implements BasePickerFragment
		.OnPhotosSelectedListener, AlbumChangeListener {
	/**
	 * Set when an album is chosen or restored from the photo grid's arguments, and cleared by
	 * showAlbumList. becomeHidden looks up the album name with it.
	 */
	private String selectedAlbumId;
	private AlbumGridFragment albumListFragment;
	private OnAlbumSelectedListener albumSelectedListener;
	/**
	 * Holds one of the two child tags. It decides which child gets forwarded calls and what
	 * becomeHidden returns.
	 */
	private String currentTag = "fragment_tag_album_picker";

	//当Fragment被添加到Activity中去的时候
	//判断当前宿主是否实现了OnAlbumSelectedListener接口
	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		if (getParentFragment() != null) {
			// When the parent fragment is set it must implement OnAlbumSelectedListener, otherwise the context must.
			// Either failure throws, so this fragment cannot attach without a listener.
			if (!(getParentFragment() instanceof OnAlbumSelectedListener)) {
				throw new RuntimeException("No instance of listener.");
			}
			this.albumSelectedListener = (OnAlbumSelectedListener) getParentFragment();
		} else {
			if (!(context instanceof OnAlbumSelectedListener)) {
				throw new RuntimeException("No instance of listener.");
			}
			this.albumSelectedListener = (OnAlbumSelectedListener) context;
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// onBackPressed and onAlbumChanged check for null before using this listener, so clearing
		// it stops callbacks after detach.
		this.albumSelectedListener = null;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts from the album tag. If the child manager already holds a restored photo grid, the
		// tag and album id are taken from it so this state matches the restored children.
		this.currentTag = "fragment_tag_album_picker";

		FragmentManager fm = getChildFragmentManager();

		if (fm != null) {
			if (fm.findFragmentByTag("fragment_tag_photo_picker") != null) {
				//说明 已经有 照片选择fragment
				this.currentTag = "fragment_tag_photo_picker";
				// The album id comes from the arguments that onAlbumChanged put on the photo grid.
				this.selectedAlbumId = fm.findFragmentByTag("fragment_tag_photo_picker").getArguments().getString("album_id");
			}

			// A restored album grid is reused, since adding another would put two children under
			// the same tag.
			this.albumListFragment = (AlbumGridFragment) fm.findFragmentByTag("fragment_tag_album_picker");

			//相册列表只添加一次
			if (this.albumListFragment == null) {
				this.albumListFragment = new AlbumGridFragment();
				// The album grid gets this fragment's arguments, so it reads the same mode flags
				// that BasePickerFragment.onAttach reads.
				this.albumListFragment.setArguments(getArguments());
				android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(R.id.tc, this.albumListFragment, "fragment_tag_album_picker");
				transaction.commit();
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	                               Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.e9, container, false);
		return view;
	}

	/**
	 * Removes the photo grid and reshows the album grid in one transaction, and drops the selected
	 * album. Callers invoke it only while the photo grid is shown.
	 */
	private void showAlbumList() {
		this.selectedAlbumId = null;
		FragmentManager fm = this.getChildManagerSafe();

		if (fm != null) {
			android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
			android.support.v4.app.Fragment fragmentPhotoPicker = fm.findFragmentByTag("fragment_tag_photo_picker");
			android.support.v4.app.Fragment fragmentAlbumPicker = fm.findFragmentByTag("fragment_tag_album_picker");
			// Removing rather than hiding lets the next onAlbumChanged add a new photo grid under
			// the same tag with no old one left behind.
			ft.remove(fragmentPhotoPicker);
			ft.show(fragmentAlbumPicker);
			ft.commit();

			this.currentTag = "fragment_tag_album_picker";
		}
	}

	@Override
	public final boolean onBackPressed() {
		FragmentManager fm = this.getChildManagerSafe();
		// Results are combined with |= so every child still receives the back press after one has
		// consumed it.
		boolean handle = false;
		List fragments;

		if (fm != null && ((fragments = fm.getFragments()) != null)) {
			Iterator iter = fragments.iterator();

			while (iter.hasNext()) {
				android.support.v4.app.Fragment f = (android.support.v4.app.Fragment) iter.next();
				if (f != null) {
					handle |= ((BasePickerFragment) f).onBackPressed();
				}
			}
		}

		// Children get the back press first. Only when none consumes it and the photo grid is
		// shown does this fragment go back to the album list. Otherwise false lets the host handle
		// it.
		if (handle) {
			return true;
		} else if (this.isPhotoPickerShown()) {
			//从照片列表返回相册列表
			this.showAlbumList();
			if (this.albumSelectedListener != null) {
				AlbumSettings.isAlbumPinningDisabled();
				// showAlbumList has already reset currentTag, so this returns the album-list title
				// (R.string.bv), not an album name.
				String albumTitle = this.becomeHidden();
				this.albumSelectedListener.onAlbumSelected(albumTitle);
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean updateVisibility() {
		FragmentManager fm = this.getChildManagerSafe();
		if (fm != null) {
			BasePickerFragment f = (BasePickerFragment) fm.findFragmentByTag(this.currentTag);
			if (f != null) {
				f.updateVisibility();
			}
		}
		// Returns true whether or not a current child was found.
		return true;
	}

	@Override
	public final void markVisible() {
		super.markVisible();

		//记录访问
		AlbumSettings.isAlbumPinningDisabled();
		Analytics.logEvent("album_tab_allAlbum_viewed");
	}

	@Override
	public final void onPagePause() {
		super.onPagePause();

		FragmentManager fm = this.getChildManagerSafe();
		if (fm != null) {
			((BasePickerFragment) fm.findFragmentByTag(this.currentTag)).onPagePause();
		}

		// A paused page drops back to the album list, so it shows the list when it returns.
		if (this.isPhotoPickerShown()) {
			this.showAlbumList();
		}
	}

	private boolean isPhotoPickerShown() {
		return this.currentTag.equals("fragment_tag_photo_picker");
	}

	//显示照片列表时返回相册名，否则返回相册列表的标题
	@Override
	public final String becomeHidden() {
		if (this.isPhotoPickerShown()) {
			return AlbumManager.getInstance().getAlbumName(this.selectedAlbumId);
		}
		return this.getString(R.string.bv);
	}

	@Override
	public final void onShow() {
		FragmentManager fm = this.getChildManagerSafe();
		if (fm != null) {
			BasePickerFragment f = (BasePickerFragment) fm.findFragmentByTag(this.currentTag);
			if (f != null) {
				f.onShow();
			}
		}
	}

	@Override
	public final void onHide() {
		FragmentManager fm = this.getChildManagerSafe();
		if (fm != null) {
			BasePickerFragment f = (BasePickerFragment) fm.findFragmentByTag(this.currentTag);
			if (f != null) {
				f.onHide();
			}
		}
	}

	@Override
	public final void becomeVisible() {
		FragmentManager fm = this.getChildManagerSafe();
		if (fm != null) {
			BasePickerFragment f = (BasePickerFragment) fm.findFragmentByTag(this.currentTag);
			if (f != null) {
				f.becomeVisible();
			}
		}
	}

	@Override
	public final void setOptions(MediaItem item) {
		FragmentManager fm = this.getChildManagerSafe();
		if (fm != null) {
			List fragments = fm.getFragments();
			if (fragments != null) {
				Iterator iter = fragments.iterator();

				while (iter.hasNext()) {
					Fragment f = (Fragment) iter.next();
					if (f != null) {
						((BasePickerFragment) f).setOptions(item);
					}
				}
			}
		}
	}

	@Override
	public final boolean isAlbumPickerShown()/*判断当前显示的是不是相册列表*/ {
		// The constant comes first in the comparison, so this cannot throw on currentTag.
		return "fragment_tag_album_picker".equals(this.currentTag);
	}

	private FragmentManager getChildManagerSafe() {
		// Returns null when isAdded() is false, and every caller then does nothing.
		return isAdded() ? getChildFragmentManager() : null;
	}

	@Override
	public final void notifySelected(List<?> src){
		// Passes a child's selection up to the listener that BasePickerFragment.onAttach found.
		// This fragment is itself that listener for its children.
		this.listener.notifySelected(src);
	}

	@Override
	public final void onAlbumChanged(SelectableStickerAdapter.SelectionItem item) {
		// Ignored while a photo grid is shown, so at most one photo grid is added at a time.
		if (!this.currentTag.equals("fragment_tag_photo_picker")) {
			//记住选择的相册
			this.selectedAlbumId = item.name;
			FragmentManager fm = this.getChildManagerSafe();
			if (fm != null) {
				android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
				android.support.v4.app.Fragment fragmentAlbumPicker = fm.findFragmentByTag("fragment_tag_album_picker");
				if (fragmentAlbumPicker != null) {
					ft.hide(fragmentAlbumPicker);
				}

				//显示所选相册的照片列表
				AlbumGridFragment2 fragment = new AlbumGridFragment2();
				// The album id is put into a clone, so this fragment's own arguments keeps no
				// album_id.
				Bundle bundle = (Bundle) getArguments().clone();
				bundle.putString("album_id", item.name);
				fragment.setArguments(bundle);
				ft.add(R.id.tc, fragment, "fragment_tag_photo_picker");
				ft.show(fragment);
				ft.commit();

				// The tag is updated before becomeHidden runs, so the listener gets the name for
				// item.name rather than the list title.
				this.currentTag = "fragment_tag_photo_picker";
				if (this.albumSelectedListener != null) {
					this.albumSelectedListener.onAlbumSelected(this.becomeHidden());
				}
			}
		}
	}

	public interface OnAlbumSelectedListener {
		void onAlbumSelected(String name);
	}
}
