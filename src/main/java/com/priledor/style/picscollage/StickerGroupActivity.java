/*
 * Lets the user browse sticker groups: a tagged StickerGroupFragment shows the group strip and a
 * ViewPager shows one page per group, and each side moves the other when its selection changes.
 * Picking a sticker returns RESULT_OK with the selected group, the strip's horizontal offset and
 * the sticker; cancel and back return RESULT_CANCELED with the group and offset. A
 * "sticker_update_finish" event, or a new intent carrying a store item, reloads the group list and
 * keeps the selection on the same group. The observer is registered in onCreate and removed in
 * onDestroy.
 */
package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lantavel.colorcam.sticker.Sticker;
import com.lantavel.colorcam.sticker.StickerGroup;
import android.support.v4.view.ViewPager;

import java.util.List;

public class StickerGroupActivity extends ImmersiveActivity implements StickerPagerAdapter.StickerPickListener{

	private ViewPager viewPager;

	private List<StickerGroup> groups;
	StickerPagerAdapter adapter;
    /**
     * Ignores other event names, a null payload and events arriving before viewPager exists. It
     * remembers the group on the current page, reloads the list, and moves the pager to that
     * group's new index, where indexOf gives -1 if the group is gone.
     */
    private Receiver stickerUpdateListener = (n, i)-> {
        if(!TextUtils.equals(n, "sticker_update_finish")){
            return;
        }

        if(i == null){
            return;
        }

        if(viewPager == null){
            return;
        }

        int offset = viewPager.getCurrentItem();
        StickerGroup oldSelected = groups.get(offset);
        groups = StickerManager.getInstance().waitForStickerGroups();
        if (adapter != null) {
            adapter.setGroups(groups);
            int index = groups.indexOf(oldSelected);
            viewPager.setCurrentItem(index);
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bu);
		// Makes ImmersiveActivity re-hide the system bars at once on focus, instead of after its
		// 1.5 s delay.
		uiReady = true;
		ImageView cancelIv = (ImageView) this.findViewById(R.id.a7q);
		cancelIv.setOnClickListener(this::onCancelClick);

		StickerGroup groupToSelect = getIntent().getParcelableExtra("EXTRA_SELECTED_GROUP");
		int gridOffset = getIntent().getIntExtra("EXTRA_OFFSET", 0);
		StickerGroupFragment fragment = StickerGroupFragment.newInstance(groupToSelect, false, gridOffset);

		// The tag is how findGroupFragment finds it later. The commit runs asynchronously, so
		// setting the listener right after still happens before the fragment runs.
		getSupportFragmentManager().beginTransaction().add(R.id.a0f, fragment, "FRAGMENT_STICKERGROUP_2").commitAllowingStateLoss();
		fragment.listener = new StickerGroupAdapter.GroupSelectListener() {
			@Override
			public void onPreviewPicked() {
				Intent i = new Intent(StickerGroupActivity.this, FilterActivity.class);
				i.putExtra("intent_key_default_tab", "tab_sticker");
				i.putExtra("show_default_tab_only", true);
				i.putExtra("entry_from", 3);
				StickerGroupActivity.this.startActivity(i);
			}

			@Override
            public void onGroupSelected(StickerGroup group) {
                selectGroup(group);
            }
        };

		viewPager = (ViewPager)findViewById(R.id.bde);
		groups = StickerManager.getInstance().waitForStickerGroups();

		// onPageSelected keeps the strip in step with swipes by scrolling it to the page's group
		// and selecting that group.
		viewPager.addOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				StickerGroupFragment fragment = findGroupFragment();
				if (fragment != null) {
					fragment.scrollToGroupPosition(position);
					fragment.selectGroup(groups.get(position));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		adapter = new StickerPagerAdapter(getSupportFragmentManager(), groups);
		adapter.listener = this;
		viewPager.setAdapter(adapter);

		// Runs after the adapter is set, so the index is valid; a null or unknown group leaves the
		// pager on its first page.
		selectGroup(groupToSelect);

		//register sticker update finish
        EventBus.addObserver("sticker_update_finish", stickerUpdateListener);
	}

	private void onCancelClick(View ignored) {
		// Stores the canceled result before finishing, so the caller gets the current group and
		// offset.
		hideLoading();
		finish();
	}

	private StickerGroupFragment findGroupFragment() {
		return (StickerGroupFragment) getSupportFragmentManager().findFragmentByTag("FRAGMENT_STICKERGROUP_2");
	}

	/**
	 * Acts only when a store item is supplied. It reloads the groups into both the pager adapter
	 * and the fragment's adapter, then scrolls and selects. The stored intent is not replaced.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		StickerGroup selectedGroup = intent.getParcelableExtra("apply_store_item");
        if (selectedGroup == null) {
            return;
        } else {
            groups = StickerManager.getInstance().waitForStickerGroups();
            adapter.setGroups(groups);

            StickerGroupFragment groupFragment = findGroupFragment();
            if (groupFragment != null) {
                groupFragment.groups = groups;
                groupFragment.adapter.setGroups(groups);
                groupFragment.adapter.notifyDataSetChanged();
				groupFragment.scrollToGroupPosition(groups.indexOf(selectedGroup));
            }
            selectGroup(selectedGroup);
        }
	}

	/**
	 * Does nothing for null or for a group not found by equals in the current list.
	 */
	private void selectGroup(StickerGroup group) {
		if (group != null && groups.contains(group)) {
			viewPager.setCurrentItem(groups.indexOf(group));
            StickerGroupFragment fragment = findGroupFragment();
            if (fragment != null) {
                fragment.selectGroup(group);
            }
		}
	}

	@Override
	public void onBackPressed() {
        hideLoading();
        super.onBackPressed();
    }

	@Override
	public void onResume() {
		super.onResume();

		// Set after super.onResume, which resets the flag, so losing focus leaves this screen's
		// system UI flags untouched.
		systemUiSuppressed = true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Sets the transition animation used as this screen goes away.
		overridePendingTransition(R.anim.aj, R.anim.at);
	}

    @Override
    public void onDestroy() {
		StickerGroupFragment fragment = findGroupFragment();
		if(fragment != null) {
			// Removes the fragment and drops its listener so no callback reaches this activity
			// after destruction; the event observer is removed before super runs.
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
			fragment.listener = null;
		}

        EventBus.removeObserver(stickerUpdateListener);

		super.onDestroy();
    }

    @Override
    public final void onStickerPicked(Sticker sticker) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_SELECTED_GROUP", findGroupFragment().getSelectedGroup());
        intent.putExtra("EXTRA_OFFSET", findGroupFragment().getHorizontalOffset());
        intent.putExtra("EXTRA_STICKER_TO_SHOW", sticker);
        // -1 is RESULT_OK; the analytics event records the sticker's pack name before the activity
        // finishes.
        setResult(-1,intent);
        Analytics.logEvent("sticker_apply", "groupname", sticker.packName);
        finish();
    }

	private void hideLoading() {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_SELECTED_GROUP", findGroupFragment().getSelectedGroup());
		intent.putExtra("EXTRA_OFFSET", findGroupFragment().getHorizontalOffset());
		// 0 is RESULT_CANCELED, still carrying the group and offset so the caller can restore the
		// strip position; later calls overwrite this result.
		setResult(0,intent);
	}
}
