package com.priledor.style.picscollage;

import android.content.Intent;

import com.lantavel.colorcam.sticker.StickerGroup;

/**
 * Continues onGroupDownload after the permission request. When permission is granted, it opens the
 * album so the user picks one photo for the group.
 */
final class StickerApplyCallback implements PermissionHelper.PermissionCallback {
    final StickerStoreFragment fragment;
    final StickerGroup group;

    StickerApplyCallback(StickerStoreFragment fragment, StickerGroup group) {
        this.fragment = fragment;
        this.group = group;
    }

    @Override
    public final void onGranted() {
        Analytics.logEvent("sticker_store_apply", "groupname", group.name);
        Intent intent = new Intent(fragment.l(), PhotoAlbumActivity.class);
        intent.putExtra("apply_store_item", group);
        intent.putExtra("intent_extra_album_select_a_photo", true);
        // The picked photo is not returned as data to the fragment.
        intent.putExtra("intent_extra_album_select_a_photo_should_return_data", false);
        intent.putExtra("intent_extra_album_from_key", "intent_extra_album_from_home");
        intent.putExtra("intent_extra_entry_type", PhotoEditActivity.EntryType.EffectsApply);
        fragment.a(intent);
    }

    /**
     * Denial does nothing, and the user stays on the store page.
     */
    @Override
    public final void onDenied() {
    }
}
