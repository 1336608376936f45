/*
 * Wraps one recommendable item that is either a live sticker (type 0) or a filter (type 1), and
 * each getter switches on type to read the matching object. When the remote
 * "dailyRecommend"/"need_watch_video" flag is false (it defaults to true), the constructors clear
 * the sticker's locked flag or the filter's isNew flag, and isUnlockedByVideo returns false.
 */
package com.priledor.style.picscollage;

import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.livesticker.LiveSticker;

public final class RecommendItem {
  public LiveSticker liveSticker;
  public FilterInfo filter;
  int type;

  public RecommendItem(LiveSticker liveSticker) {
    this.type = 0;
    this.liveSticker = liveSticker;
    this.filter = null;

    applyWatchSetting();
  }

  public RecommendItem(FilterInfo filter) {
    this.type = 1;
    this.filter = filter;
    this.liveSticker = null;

    applyWatchSetting();
  }

  private void applyWatchSetting() {
    if (!RemoteConfig.getBoolean("dailyRecommend", "need_watch_video", true)) {
      switch (type) {
        case 0:
          liveSticker.locked = false;
          break;
        case 1:
          filter.isNew = false;
          break;
      }
    }
  }

  public final String getName() {
    switch (type)
    {
      case 0:
        return liveSticker.name;
      case 1:
        return filter.filterName;
    }

    // Only reached for a type other than 0 or 1, which neither constructor sets.
    return null;
  }

  public final String getPreviewPath() {
    switch (type)
    {
      case 0:
        return liveSticker.getFilePath("_store_preview.jpg");
      case 1:
        return filter.getThumbnailUrl();
    }

    return null;
  }

  public final boolean isLiveSticker() {
    return type == 0;
  }

  /**
   * The result is the sticker's locked state for type 0 and the filter's isNew flag for type 1.
   */
  public final boolean isUnlockedByVideo()
  {
    if (!RemoteConfig.getBoolean("dailyRecommend", "need_watch_video", true)) {
      return false;
    }

    switch (type)
    {
      case 0:
        return liveSticker.isLocked();
      case 1:
        return filter.isNew;
    }

    return false;
  }
}
