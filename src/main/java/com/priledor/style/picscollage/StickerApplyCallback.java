package com.priledor.style.picscollage;

import android.content.Intent;

import com.lantavel.colorcam.sticker.StickerGroup;

/**
 * Runs after the permission request in the detail screen. When granted, it opens the album to pick
 * a single photo for applying the group. When denied, nothing happens.
 */
final class StickerApplyCallback implements PermissionHelper.PermissionCallback {

    final StickerGroupDetailActivity activity;
    final StickerGroup group;

    StickerApplyCallback(StickerGroupDetailActivity activity, StickerGroup group) {
        this.activity = activity;
        this.group = group;
    }

    @Override
    public void onGranted() {
        Intent applyIntent = new Intent(activity, PhotoAlbumActivity.class);
        applyIntent.putExtra("apply_store_item", group);
        applyIntent.putExtra("intent_extra_album_select_a_photo", true);
        applyIntent.putExtra("intent_extra_album_select_a_photo_should_return_data", false);
        applyIntent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_home");
        applyIntent.putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.EffectsApply);
        activity.startActivity(applyIntent);
    }

    @Override
    public void onDenied() {
    }
}
