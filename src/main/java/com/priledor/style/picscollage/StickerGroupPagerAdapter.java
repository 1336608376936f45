/*
 * Supplies a pager with one StickerGroupFragment2 per live-sticker group. The page count follows
 * the size of the list handed to the constructor.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lantavel.colorcam.livesticker.LiveStickerGroup;

import java.util.List;

public final class StickerGroupPagerAdapter extends FragmentPagerAdapter {

    private List<LiveStickerGroup> groups;

    StickerGroupPagerAdapter(FragmentManager manager, List<LiveStickerGroup> groups) {
        super(manager);
        this.groups = groups;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment yet for the position, so a
        // page keeps the group and index it was created with.
        return StickerGroupFragment2.newInstance(groups.get(position), position);
    }

    @Override
    public int getCount() {
        return groups.size();
    }
}
