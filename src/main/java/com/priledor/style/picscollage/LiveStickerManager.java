/*
 * Loads live-sticker groups from app config into a lazily created singleton that serves them to
 * the sticker panel. loadGroups builds allStickers and the config groups, then puts derived hot
 * and new groups at the front. buildSimilarIndex must run after it because it indexes allStickers.
 * getGroups may return a cached copy whose hot group starts with the daily recommended sticker.
 * The hot-list order and the user's my list are stored in SettingsStore as semicolon-joined names.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.livesticker.LiveStickerGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LiveStickerManager {
  /**
   * Volatile so the double-checked locking in getInstance publishes a fully constructed manager to
   * other threads.
   */
  private static volatile LiveStickerManager instance;
  /**
   * Master list of config stickers in group order; the hot, new and my groups hold copies of its
   * entries, not the entries themselves.
   */
  private List<LiveSticker> allStickers;
  public List<LiveStickerGroup> groups;
  /**
   * Maps a category name to the stickers listed under it; filled by buildSimilarIndex.
   */
  HashMap<String, List<LiveSticker>> stickersBySimilar;
  /**
   * Maps a sticker name to the categories that list it, the reverse of stickersBySimilar.
   */
  HashMap<String, List<String>> similarNamesBySticker;
  /**
   * Copy of groups whose hot group starts with the recommended sticker; while null, getGroups
   * returns a copy of groups instead.
   */
  private List<LiveStickerGroup> hotGroupsCache;

  public static LiveStickerManager getInstance() {
    if (instance == null) {
      synchronized (LiveStickerManager.class) {
        if (instance == null) {
          instance = new LiveStickerManager();
        }
      }
    }
    return instance;
  }

  /**
   * Order matters: loadGroups fills allStickers before buildSimilarIndex reads it.
   */
  private LiveStickerManager() {
    stickersBySimilar = new HashMap<>();
    similarNamesBySticker = new HashMap<>();
    allStickers = new ArrayList<>();
    groups = new ArrayList<>();
    loadGroups(false);
    buildSimilarIndex();
    LiveSticker.copyDefaults();
  }

  /**
   * Rebuilds groups and allStickers from config. With refreshList false the last saved hot order
   * is reapplied; with true the hot list is reshuffled and saved. The final order is hot, new,
   * then the config groups.
   */
  public final void loadGroups(boolean refreshList) {
    List<Map> liveStickerGroups = ConfigManager.getList("Application", "LiveStickerGroupConfig", "LiveStickerGroupList");
    List<String> newList = new ArrayList<>(ConfigManager.<String>getList("Application", "LiveStickerGroupConfig", "NewList"));
    List<String> rewardVideos = ConfigManager.getList("Application", "RewardVideo", "rewardVideoConfig", "livesticker");
    groups.clear();
    allStickers.clear();
    // The group's display name is picked from its per-language map by the device language code, so
    // a language missing from that map gives a null showName.
    String language = Locale.getDefault().getLanguage();
    for (Map map : liveStickerGroups) {
      String groupName = (String) map.get("groupName");
      String groupShowName = ((Map<String, String>) map.get("groupShowName")).get(language);
      LiveStickerGroup liveStickerGroup = new LiveStickerGroup(groupName);
      liveStickerGroup.showName = groupShowName;
      List<Map> stickersMap = (List<Map>) map.get("LiveStickers");
      for (Map stickerMap : stickersMap) {
        String stickerName = (String) stickerMap.get("name");
        String stickerShowName = (String) stickerMap.get("showName");
        LiveSticker liveStickerInfo = new LiveSticker(stickerName);
        liveStickerInfo.groupName = groupName;
        liveStickerInfo.showName = stickerShowName;
        liveStickerInfo.autoDownload = AppStorage.toBoolean(stickerMap.get("autoDownload"));
        liveStickerInfo.needNewVersionToUnlock = AppStorage.toBoolean(stickerMap.get("needNewVersionToUnlock"));
        liveStickerInfo.rateToUnlock = AppStorage.toBoolean(stickerMap.get("rateToUnlock"));
        // The reward-video flag comes from a separate config list keyed by sticker name.
        if (rewardVideos.contains(liveStickerInfo.name)) {
          liveStickerInfo.rewardVideo = true;
        } else {
          liveStickerInfo.rewardVideo = false;
        }
        liveStickerGroup.addSticker(liveStickerInfo);
        allStickers.add(liveStickerInfo);
      }
      groups.add(liveStickerGroup);

      // Seeds the my list with default stickers. The flag is stored before the first group's
      // stickers are scanned, so later groups and later loads skip this block.
      if (!SettingsStore.getInstance().getBoolean("hasAddLocalLiveStickerToMy", false)) {
        SettingsStore.getInstance().putBoolean("hasAddLocalLiveStickerToMy", true);
        List<LiveSticker> groupStickers = liveStickerGroup.stickers;
        // Walking backwards while addToMyList pushes each name to the front keeps the defaults in
        // group order: defaults a, b end up as a;b.
        for (int i = groupStickers.size() - 1; i >= 0; --i) {
          LiveSticker sticker = groupStickers.get(i);
          if (sticker.isDefault()) {
            addToMyList(sticker.name);
          }
        }
      }
    }

    List<String> hotList = new ArrayList<>(ConfigManager.<String>getList("Application", "LiveStickerGroupConfig", "HotList"));
    // Reapplies the saved order: saved names still in the hot list come first, in saved order, and
    // unsaved names follow in config order. Example: hot [a,b,c] with saved c;x;a gives [c,a,b]; x
    // is dropped because remove finds nothing.
    if (!refreshList) {
      String randomOrderString = SettingsStore.getInstance().getString("hotLiveStickerListRandomOrder", "");
      List<String> randomOrder;
      if (!TextUtils.isEmpty(randomOrderString)) {
        randomOrder = Arrays.asList(randomOrderString.split(";"));
      } else {
        randomOrder = Collections.emptyList();
      }
      if (randomOrder.size() > 0) {
        List<String> sorted = new ArrayList<>();
        for (String name : randomOrder) {
          if (hotList.remove(name)) {
            sorted.add(name);
          }
        }
        sorted.addAll(hotList);
        hotList = sorted;
      }
    } else {
      // Shuffle the first 30 entries and keep the rest in order behind them
      List<String> heads;
      // Example: 35 names give 30 shuffled heads followed by the last 5 unchanged; with 30 or
      // fewer, all are shuffled and the tail starts empty.
      if (hotList.size() > 30) {
        heads = hotList.subList(0, 30);
        hotList = new ArrayList<>(hotList.subList(30, hotList.size()));
      } else {
        heads = hotList;
        hotList = new ArrayList<>();
      }
      Collections.shuffle(heads);

      // The heads go back in front of the tail, and the full order is saved so a later load with
      // refreshList false reproduces it.
      hotList.addAll(0, heads);
      saveRandomOrder(joinNames(hotList));
    }

    LiveStickerGroup hotGroup = new LiveStickerGroup("hot");
    hotGroup.showName = AppContext.get().getString(R.string.a9b);

    // Names are resolved against allStickers in hot-list order, using only the first match;
    // unknown names are skipped. Each hit is copied with groupName hot so the original keeps its
    // own group.
    for (String name : hotList) {
      for (LiveSticker sticker : allStickers) {
        if (TextUtils.equals(name, sticker.name)) {
          LiveSticker stickerNew = new LiveSticker(sticker.name);
          stickerNew.groupName = "hot";
          stickerNew.showName = sticker.showName;
          stickerNew.autoDownload = sticker.autoDownload;
          stickerNew.needNewVersionToUnlock = sticker.needNewVersionToUnlock;
          stickerNew.rateToUnlock = sticker.rateToUnlock;
          stickerNew.rewardVideo = sticker.requiresReward();
          hotGroup.addSticker(stickerNew);
          break;
        }
      }
    }

    // Built with the same copying as the hot group, in NewList order and tagged new.
    LiveStickerGroup newGroup = new LiveStickerGroup("new");
    newGroup.showName = AppContext.get().getString(R.string.a9d);
    for (String newName : newList) {
      for (LiveSticker sticker : allStickers) {
        if (TextUtils.equals(newName, sticker.name)) {
          LiveSticker stickerNew = new LiveSticker(sticker.name);
          stickerNew.groupName = "new";
          stickerNew.showName = sticker.showName;
          stickerNew.autoDownload = sticker.autoDownload;
          stickerNew.needNewVersionToUnlock = sticker.needNewVersionToUnlock;
          stickerNew.rateToUnlock = sticker.rateToUnlock;
          stickerNew.rewardVideo = sticker.requiresReward();
          newGroup.addSticker(stickerNew);
          break;
        }
      }
    }


    // Inserting new and then hot at index 0 leaves hot at index 0 and new at index 1.
    groups.add(0, newGroup);
    groups.add(0, hotGroup);
    // Drops the recommended-sticker copy so the next getGroups rebuilds it from the new groups.
    hotGroupsCache = null;
    Logger.debug("loadLiveStickerGroups liveStickerGroups size= " + groups.size() + " liveStickerList size= " + allStickers.size());
  }

  /**
   * Rebuilds both category maps from the SpecificCategory config. Example: cute lists [a,b] and
   * funny lists [a], giving a -> [cute, funny], cute -> [A,B] and funny -> [A]. Names absent from
   * allStickers appear only in similarNamesBySticker.
   */
  public final void buildSimilarIndex() {
    stickersBySimilar.clear();
    similarNamesBySticker.clear();
    for (Map body : ConfigManager.<Map>getList("Application", "LiveStickerGroupConfig", "SpecificCategory")) {
      List<String> similarList = (List<String>) body.get("similarList");
      String groupName = (String) body.get("groupName");
      for (String name : similarList) {
        if (!similarNamesBySticker.containsKey(name)) {
          similarNamesBySticker.put(name, new ArrayList<>());
        }
        similarNamesBySticker.get(name).add(groupName);
      }
    }

    for (LiveSticker sticker : allStickers) {
      String name = sticker.name;
      if (similarNamesBySticker.containsKey(name)) {
        for (String groupName : similarNamesBySticker.get(name)) {
          if (!stickersBySimilar.containsKey(groupName)) {
            stickersBySimilar.put(groupName, new ArrayList<>());
          }
          // A category that lists the same sticker twice still holds it once here.
          if (!stickersBySimilar.get(groupName).contains(sticker)) {
            stickersBySimilar.get(groupName).add(sticker);
          }
        }
      }
    }
  }

  /**
   * Shallow copy: callers can reorder or trim the list without touching allStickers, but they
   * share the sticker objects.
   */
  public final List<LiveSticker> getAllStickers() {
    return new ArrayList<>(allStickers);
  }

  /**
   * Returns a copy of either the cached list with the recommended sticker or groups itself.
   */
  public final List<LiveStickerGroup> getGroups() {
    refreshHotGroup();
    if (hotGroupsCache != null) {
      return new ArrayList<>(hotGroupsCache);
    } else {
      return new ArrayList<>(groups);
    }
  }

  /**
   * Linear scan that returns the first sticker with that name, or null.
   */
  public final LiveSticker findSticker(String name) {
    for (LiveSticker sticker : allStickers) {
      if (TextUtils.equals(sticker.name, name)) {
        return sticker;
      }
    }
    return null;
  }

  /**
   * Joins names with semicolons and drops the trailing one: [a,b] gives a;b, and an empty list
   * gives an empty string.
   */
  public static String joinStickerNames(List<LiveSticker> stickers) {
    StringBuilder builder = new StringBuilder();
    if (stickers.size() > 0) {
      for (LiveSticker sticker : stickers) {
        builder.append(sticker.name + ";");
      }
      return (builder.subSequence(0, builder.lastIndexOf(";"))).toString();
    }
    return builder.toString();
  }

  private static String joinNames(List<String> stickerNames) {
    StringBuilder builder = new StringBuilder();
    if (stickerNames.size() > 0) {
      for (String name : stickerNames) {
        builder.append(name + ";");
      }
      return builder.subSequence(0, builder.lastIndexOf(";")).toString();
    } else {
      return builder.toString();
    }
  }

  /**
   * Stores the hot order together with the current time in milliseconds.
   */
  public static void saveRandomOrder(String sortInfo) {
    SettingsStore.getInstance().putString("hotLiveStickerListRandomOrder", sortInfo);
    SettingsStore.getInstance().putLong("lastRandomSortHotLiveStickerTime", System.currentTimeMillis());
  }

  /**
   * Moves or adds a name to the front of the stored my list; empty names are ignored. Example:
   * stored b;a;c plus a gives a;b;c. With nothing stored, the name alone is saved.
   */
  static void addToMyList(String stickerName) {
    if (TextUtils.isEmpty(stickerName)) {
      return;
    }
    String myListString = SettingsStore.getInstance().getString("myLiveStickerNameList", "");
    if (!TextUtils.isEmpty(myListString)) {
      // 原来有数据，插到最前面
      String[] split = myListString.split(";");
      ArrayList<String> nameList = new ArrayList<>(Arrays.asList(split));
      // Removes the first existing entry so the name is not listed twice once it is put first.
      nameList.remove(stickerName);
      nameList.add(0, stickerName);

      // 保存
      StringBuilder builder = new StringBuilder();
      for (String name : nameList) {
        builder.append(name + ";");
      }
      stickerName = (builder.subSequence(0, builder.lastIndexOf(";"))).toString();
    }
    SettingsStore.getInstance().putString("myLiveStickerNameList", stickerName);
  }

  private static List<String> loadMyNames() {
    String myListString = SettingsStore.getInstance().getString("myLiveStickerNameList", "");
    // The check returns an empty list for an empty stored value, since splitting an empty string
    // would give one empty name.
    if (!TextUtils.isEmpty(myListString)) {
      return Arrays.asList(myListString.split(";"));
    }
    return Collections.emptyList();
  }

  /**
   * Builds the my group in saved order from stickers still present in allStickers; each copy
   * carries only name, showName and groupName my.
   */
  public final LiveStickerGroup buildMyGroup() {
    List<String> myNames = new ArrayList<>();
    myNames.addAll(loadMyNames());

    LiveStickerGroup group = new LiveStickerGroup("my");
    group.showName = AppContext.get().getString(R.string.a9c);
    for (String name : myNames) {
      for (LiveSticker sticker : allStickers) {
        if (TextUtils.equals(name, sticker.name)) {
          LiveSticker stickerNew = new LiveSticker(sticker.name);
          stickerNew.groupName = "my";
          stickerNew.showName = sticker.showName;
          group.addSticker(stickerNew);
          break;
        }
      }
    }
    return group;
  }

  private static List<LiveStickerGroup> copyGroups(List<LiveStickerGroup> groups) {
    ArrayList<LiveStickerGroup> newGroups = new ArrayList<>();
    // ArrayList.addAll returns false when groups is empty, so an empty input gives null and
    // getGroups falls back to groups.
    if (newGroups.addAll(groups)) {
      return newGroups;
    } else {
      return null;
    }
  }

  /**
   * Rebuilds hotGroupsCache only when a recommended sticker exists and either no cache is held or
   * the recommend manager's selected flag is set; otherwise the cache is kept. Without a
   * recommended sticker the cache is cleared.
   */
  private void refreshHotGroup() {
    RecommendItem dailyRecommendItem = RecommendManager.getInstance().getCurrentItem();
    if (dailyRecommendItem != null && dailyRecommendItem.liveSticker != null) {
      if (hotGroupsCache == null || RecommendManager.getInstance().selected) {
        hotGroupsCache = copyGroups(groups);
        if (hotGroupsCache != null) {
          LiveSticker dailyRecommendSticker = dailyRecommendItem.liveSticker;
          // The recommended sticker object itself is retagged hot.
          dailyRecommendSticker.groupName = "hot";
          for (LiveStickerGroup group : hotGroupsCache) {
            if ("hot".equals(group.name)) {
              List<LiveSticker> oldList = group.stickers;
              // The new hot group is filled from the old one's stickers and placed only in the
              // cached list, so groups keeps its original hot group.
              LiveStickerGroup newGroup = new LiveStickerGroup("hot");
              newGroup.addAll(oldList);
              List<LiveSticker> stickers = newGroup.stickers;
              // An equal existing entry is removed first so the recommended sticker appears once,
              // at index 0.
              if (stickers.contains(dailyRecommendSticker)) {
                stickers.remove(dailyRecommendSticker);
              }
              stickers.add(0, dailyRecommendSticker);
              int index = hotGroupsCache.indexOf(group);
              hotGroupsCache.set(index, newGroup);
            }
          }
        }
      }
    } else {
      hotGroupsCache = null;
    }
  }
}
