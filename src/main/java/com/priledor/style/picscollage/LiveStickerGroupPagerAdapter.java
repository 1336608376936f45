/*
 * Pages through live sticker groups, with one LiveStickerStoreFragment2 per group built from the
 * group at that position. FragmentPagerAdapter calls getItem only for pages whose fragment it does
 * not already hold.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;

import com.lantavel.colorcam.livesticker.LiveStickerGroup;

import java.util.List;

public final class LiveStickerGroupPagerAdapter extends FragmentPagerAdapter {
	private List<LiveStickerGroup> groups;

	public LiveStickerGroupPagerAdapter(FragmentManager fragmentHostManager, List<LiveStickerGroup> groups) {
		super(fragmentHostManager);
		this.groups = groups;
	}

	@Override
	public Fragment getItem(int position) {
		return LiveStickerStoreFragment2.newInstance(groups.get(position));
	}

	@Override
	public int getCount() {
		return groups.size();
	}
}
