package com.priledor.style.picscollage;

import com.lantavel.colorcam.livesticker.LiveSticker;

/**
 * Told when the user picks a live sticker on a panel, or takes the current one off.
 */
public interface LiveStickerListener {
    void onLiveStickerClick(LiveSticker sticker);

    default void onLiveStickerCleared() {
    }
}
