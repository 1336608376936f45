package com.priledor.style.picscollage;

import android.content.Intent;

import com.lantavel.colorcam.sticker.StickerGroup;

/**
 * Runs after the permission request in the detail screen or the sticker store page. When granted,
 * it opens the album to pick a single photo for applying the group. When denied, nothing happens
 * and the user stays where they were.
 */
final class StickerApplyCallback implements PermissionHelper.PermissionCallback {

    final StickerGroupDetailActivity activity;
    final StickerStoreFragment fragment;
    final StickerGroup group;

    StickerApplyCallback(StickerGroupDetailActivity activity, StickerGroup group) {
        this.activity = activity;
        this.fragment = null;
        this.group = group;
    }

    StickerApplyCallback(StickerStoreFragment fragment, StickerGroup group) {
        this.activity = null;
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public void onGranted() {
        if (fragment != null) {
            Analytics.logEvent("sticker_store_apply", "groupname", group.name);
        }
        Intent applyIntent = new Intent(activity != null ? activity : fragment.getActivity(), PhotoAlbumActivity.class);
        applyIntent.putExtra("apply_store_item", group);
        applyIntent.putExtra("intent_extra_album_select_a_photo", true);
        // The picked photo is not returned as data to the caller.
        applyIntent.putExtra("intent_extra_album_select_a_photo_should_return_data", false);
        applyIntent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_home");
        applyIntent.putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.EffectsApply);
        if (activity != null) {
            activity.startActivity(applyIntent);
        } else {
            fragment.startActivity(applyIntent);
        }
    }

    @Override
    public void onDenied() {
    }
}
