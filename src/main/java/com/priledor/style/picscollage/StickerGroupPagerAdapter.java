package com.priledor.style.picscollage;

import android.support.v4.app.Fragment;

import com.lantavel.colorcam.livesticker.LiveStickerGroup;

import java.util.List;

public final class StickerGroupPagerAdapter extends fx {

    private List<LiveStickerGroup> groups;

    /**
     * One page per group. Each fragment gets its group and its position in this list.
     */
    StickerGroupPagerAdapter(ft manager, List<LiveStickerGroup> groups) {
        super(manager);
        this.groups = groups;
    }

    @Override
    public Fragment a(int position) {
        return StickerGroupFragment2.newInstance(groups.get(position), position);
    }

    @Override
    public int getCount() {
        return groups.size();
    }
}
