/*
 * Tab adapter for the sticker panel; passes the starting tab, shared group list and click listener
 * to its base unchanged.
 */
package com.priledor.style.picscollage;

import com.lantavel.colorcam.livesticker.LiveStickerGroup;

import java.util.List;

public final class LiveStickerGroupAdapter extends LiveStickerTabAdapter {

  LiveStickerGroupAdapter(int selectedIndex, List<LiveStickerGroup> groups, TabClickListener clickListener) {
    super(selectedIndex, groups, clickListener);
  }
}
