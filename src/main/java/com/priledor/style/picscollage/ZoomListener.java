/*
 * Callback that receives a clicked LiveSticker item.
 */
package com.priledor.style.picscollage;

import com.lantavel.colorcam.livesticker.LiveSticker;

public interface ZoomListener {
    void onLiveStickerClick(LiveSticker item);
}
