/*
 * Describes a sticker pack through its name and count, and builds its Sticker list lazily as
 * <name>-00.webp, <name>-01.webp and so on. Config flags drive the tab badges (isPlain, isNewOnly)
 * and the unlock gates (computeLocked, requiresReward, requiresInterstitial). The pack downloads
 * as one zip from the AppStorage root and is saved as a zip and an extracted folder under <files
 * dir>/Stickers. isDownloaded is true when the pack is built in or when every generated sticker
 * reports itself downloaded. Equality uses name, and a group also equals any StickerItem whose id
 * is that name and whose type is "Stickers".
 */
package com.lantavel.colorcam.sticker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppStorage;
import com.priledor.style.picscollage.NewMarkManager;
import com.priledor.style.picscollage.StickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerGroup implements Parcelable, StickerItem, NewMarkManager.Key {

  /**
   * Empty, so builtIn is false for every group made by the public constructor.
   */
  private static final List<String> builtInNames = Collections.emptyList();

  public final String name;
  public String tabName;
  private boolean builtIn = false;

  public boolean locked = false;
  public boolean isNew = false;
  public boolean showTab;
  public boolean disabled;

  public int count;
  public boolean autoDownload;
  public boolean needNewVersionToUnlock;
  public boolean rateToUnlock;
  public boolean needDownloadApp;
  public boolean needWatchRewardVideo;
  /**
   * Stays null until getStickers builds it, unless unparcelling sets it.
   */
  public List<Sticker> stickers = null;
  public boolean flag;

  public StickerGroup(String name) {
    builtIn = builtInNames.contains(name);
    this.name = name;
  }

  /**
   * For example, count 12 gives pack-00.webp through pack-09.webp, then pack-10.webp and
   * pack-11.webp; a count of zero gives an empty list. Indices of 100 or more get three digits.
   */
  public final List<Sticker> createStickers() {
    List<Sticker> stickers = new ArrayList<>();
    for (int i = 0 ; i < count ; i++) {
      String number;
      if (i < 10) {
        number = "-0" + String.valueOf(i);
      } else {
        number = "-" + String.valueOf(i);
      }
      String fileName = name + number + ".webp";
      // Each sticker takes builtIn as its bundled flag.
      Sticker s = new Sticker(fileName, builtIn);
      stickers.add(s);
    }
    return stickers;
  }

  /**
   * Plain means the group is shown in its tab with no locked, new or disabled badge.
   */
  public final boolean isPlain() {
    if (locked) return false;
    if (isNew) return false;
    if (disabled) return false;
    return showTab;
  }

  public final boolean isNewOnly() {
    return !locked && isNew;
  }

  /** Locked while any unlock condition of the config applies. */
  public final boolean computeLocked() {
    // Any one of the four config gates locks the group; autoDownload is not a gate.
    return needNewVersionToUnlock || rateToUnlock || needDownloadApp || needWatchRewardVideo;
  }

  public final boolean needsNewVersion() {
    return needNewVersionToUnlock;
  }

  public final boolean needsRate() {
    return rateToUnlock;
  }

  /** The reward video gate of the download. */
  public final boolean requiresReward() {
    return needWatchRewardVideo;
  }

  /** The interstitial gate of the download: a group unlocked by rating shows an interstitial instead. */
  public final boolean requiresInterstitial() {
    return rateToUnlock;
  }

  /** The name the reward and edit events use for this group. */
  public final String getUniqueName() {
    return getKey();
  }

  public final boolean isNotificationEnabled() {
    return !disabled;
  }

  private static String getStickerRoot() {
    return AppStorage.getRootPath() + "stickers/";
  }

  /**
   * Builds the list once and caches it, so a later change to count does not rebuild it.
   */
  public final List<Sticker> getStickers() {
    if (stickers == null) {
      stickers = createStickers();
    }
    return stickers;
  }

  public final String getFilePath(String filename) {
    return getStickerRoot() + name + "-webp/" + name + filename;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Must mirror the Parcel constructor's read order; a null sticker list round-trips as null, so
   * lazy creation still works after unparcelling.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    dest.writeString(this.tabName);
    dest.writeByte(this.builtIn ? (byte) 1 : (byte) 0);
    dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
    dest.writeByte(this.showTab ? (byte) 1 : (byte) 0);
    dest.writeByte(this.disabled ? (byte) 1 : (byte) 0);
    dest.writeInt(this.count);
    dest.writeTypedList(this.stickers);
    dest.writeByte(this.flag ? (byte) 1 : (byte) 0);
    // The five unlock flags travel in one array, so the reader must use a length-5 array with the
    // same index order.
    dest.writeBooleanArray(new boolean[]{autoDownload, needNewVersionToUnlock, rateToUnlock,
        needDownloadApp, needWatchRewardVideo});
  }

  protected StickerGroup(Parcel in) {
    this.name = in.readString();
    this.tabName = in.readString();
    this.builtIn = in.readByte() != 0;
    this.locked = in.readByte() != 0;
    this.isNew = in.readByte() != 0;
    this.showTab = in.readByte() != 0;
    this.disabled = in.readByte() != 0;
    this.count = in.readInt();
    this.stickers = in.createTypedArrayList(Sticker.CREATOR);
    this.flag = in.readByte() != 0;
    boolean[] unlock = new boolean[5];
    in.readBooleanArray(unlock);
    this.autoDownload = unlock[0];
    this.needNewVersionToUnlock = unlock[1];
    this.rateToUnlock = unlock[2];
    this.needDownloadApp = unlock[3];
    this.needWatchRewardVideo = unlock[4];
  }

  public static final Creator<StickerGroup> CREATOR = new Creator<StickerGroup>() {
    @Override public StickerGroup createFromParcel(Parcel source) {
      return new StickerGroup(source);
    }

    @Override public StickerGroup[] newArray(int size) {
      return new StickerGroup[size];
    }
  };

  @Override public int hashCode() {
    return name != null
        ? name.hashCode() : super.hashCode();
  }

  /**
   * Matches another group by name, or any other StickerItem whose id equals this name and whose
   * type is "Stickers".
   */
  @Override public boolean equals(Object obj) {
    if (obj == this) return true;
    if (obj instanceof StickerGroup) {
      StickerGroup that = (StickerGroup) obj;
      return that.name != null && that.name.equals(name);
    }
    else if (obj instanceof StickerItem) {
      StickerItem that = (StickerItem) obj;
      return TextUtils.equals(that.getId(), name) &&
          TextUtils.equals(that.getType(), "Stickers");
    }
    return false;
  }

  @Override public final String getId() {
    return name;
  }

  /**
   * For example, name "pack" gives <root>stickers/pack-webp/pack.zip.
   */
  @Override public final String getDownloadUrl() {
    return AppStorage.getRootPath() + "stickers/" + name + "-webp/" + name + ".zip";
  }

  /**
   * The zip is saved as Stickers/pack-webp.zip, and the folder path is the same path without
   * ".zip".
   */
  @Override public final String getLocalPath() {
    return AppContext.getContext().getFilesDir() + File.separator + "Stickers" + File.separator +
        name + "-webp.zip";
  }

  @Override public final String getTempPath() {
    return getLocalPath() + "_TEMP";
  }

  @Override public final String getFolderPath() {
    return AppContext.getContext().getFilesDir() + File.separator + "Stickers" + File.separator +
        name + "-webp";
  }

  @Override public final String getFolderTempPath() {
    return getFolderPath() + "_TEMP";
  }

  /**
   * A built-in group returns early; otherwise getStickers builds the list if needed, and each
   * sticker must report downloaded. A count of zero yields true.
   */
  @Override public final boolean isDownloaded() {
    if (builtIn) return true;
    for (Sticker sticker : getStickers()) {
      if (!sticker.isDownloaded()) return false;
    }
    return true;
  }

  /**
   * The prefix separates group keys from other key types with the same name.
   */
  @Override public final String getKey() {
    return "StickerGroup_" + name;
  }

  @Override public final String getKind() {
    return "stickerGroup";
  }

  @Override public final String getType() {
    return "Stickers";
  }

  @Override public final boolean isGroupItem() {
    return true;
  }

}
