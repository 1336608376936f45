package com.priledor.style.picscollage;

import com.lantavel.colorcam.livesticker.LiveSticker;

/**
 * Told when the user picks a live sticker on a panel.
 */
public interface LiveStickerListener {
    void onLiveStickerClick(LiveSticker sticker);
}
