/*
 * Callback that receives a SelectableStickerAdapter.SelectionItem when an album changes.
 */
package com.priledor.style.picscollage;

public interface AlbumChangeListener {
    void onAlbumChanged(SelectableStickerAdapter.SelectionItem item);
}
