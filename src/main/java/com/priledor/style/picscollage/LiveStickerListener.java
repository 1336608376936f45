package com.priledor.style.picscollage;

import com.lantavel.colorcam.livesticker.LiveSticker;

/**
 * Told when the user picks a live sticker on a panel. The panel's sticker pages report a pick as
 * the store's selection listener does, so a selection is this click.
 */
public interface LiveStickerListener extends LiveStickerStoreAdapter.OnLiveStickerSelectedListener {
    void onLiveStickerClick(LiveSticker sticker);

    @Override
    default void onLiveStickerSelected(LiveSticker sticker) {
        onLiveStickerClick(sticker);
    }
}
