/*
 * Pages sticker groups in a ViewPager, one StickerListFragment per group, and relays each
 * fragment's sticker clicks to the outer StickerPickListener. Setting new groups rebuilds every
 * page.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;

import com.lantavel.colorcam.sticker.Sticker;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.List;

public final class StickerPagerAdapter extends ViewPagerFragmentAdapter implements StickerListFragment.OnStickerSelectedListener {
    public StickerPickListener listener;
    private StickerListFragment currentFragment;
    private List<StickerGroup> groups;

    @Override
    public final Fragment getItem(int position) {
        // A new fragment is made on every call and stored in currentFragment, so that field refers
        // to the last page created, not necessarily the one on screen.
        this.currentFragment = StickerListFragment.newInstance(groups.get(position));
        this.currentFragment.listener = this;
        return this.currentFragment;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero pages.
        return this.groups == null ? 0 : this.groups.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Titles are just the page index as text, e.g. "0" for the first page.
        return String.valueOf(position);
    }

    public final void setGroups(List<StickerGroup> groups) {
        this.groups = groups;
        this.notifyDataSetChanged();
    }

    // Always rebuild pages when the data set changes.
    @Override
    public final int getItemPosition(Object object) {
        return -2;
    }

    public StickerPagerAdapter(FragmentManager fragmentManager, List<StickerGroup> groups) {
        super(fragmentManager);

        this.groups = groups;
    }

    @Override
    public final void onStickerClicked(Sticker sticker) {
        // Clicks are dropped when no pick listener is set.
        if (this.listener != null) {
            this.listener.onStickerPicked(sticker);
        }

    }

    public interface StickerPickListener {
        void onStickerPicked(Sticker sticker);
    }


}
