/*
 * Describes one live sticker: the config flags that decide its badges (new, pinned, top, disabled)
 * and its unlock gates, plus its on-device folder under the app files dir at liveStickers/<name>.
 * isAvailable counts a sticker as ready if its name is in the default list or a non-empty file
 * exists at that folder path. copyDefaults fills that same folder from assets for each default
 * name. Identity, hashing and the NewMarkManager key all come from name alone. Parcelling writes
 * name, title, thumb, localPath and four flags in a fixed order that the Parcel constructor reads
 * back.
 */
package com.lantavel.colorcam.livesticker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppStorage;
import com.priledor.style.picscollage.FileUtils;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.NewMarkManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class LiveSticker implements Parcelable, NewMarkManager.Key {

  /**
   * Names shipped with the app: isDefault checks this list, and copyDefaults copies one asset
   * folder per entry.
   */
  private static final List<String> defaultNames = Arrays.asList("dog");

  public String name;
  public String title;
  public String thumb;
  private String localPath;
  public boolean pinned = false;
  public boolean isNew;
  public boolean isTop;
  public boolean disabled;
  public String groupName;
  public String showName;
  public boolean autoDownload;
  public boolean needNewVersionToUnlock;
  public boolean rateToUnlock;
  public boolean rewardVideo;
  /** Set while the sticker waits for its unlock; cleared when the user unlocks it. */
  public boolean locked;
  /** Set on stickers shown without the config's unlock conditions (the daily recommendation). */
  public boolean skipConfigCheck;
  private String baseDir;

  /**
   * Builds localPath as <files dir>/liveStickers/<name>; for example, name "dog" gives
   * .../files/liveStickers/dog, the folder copyDefaults fills.
   */
  public LiveSticker(String name) {
    this.name = name;
    if (TextUtils.isEmpty(baseDir)) {
      baseDir = AppContext.getContext().getFilesDir() + File.separator + "liveStickers";
    }
    localPath = baseDir + File.separator + name;
  }

  public final boolean isNew() {
    return !disabled && isNew;
  }

  /**
   * True only for a plain top sticker, because disabled, pinned and new each win over the top
   * badge.
   */
  public final boolean isTopOnly() {
    if (disabled) return false;
    if (pinned) return false;
    if (isNew) return false;
    return isTop;
  }

  public final boolean isPinned() {
    return !disabled && pinned;
  }

  /**
   * Defaults count as available without a file check; any other sticker needs a non-empty file at
   * localPath.
   */
  public final boolean isAvailable() {
    return isDefault() || fileExists(localPath);
  }

  /**
   * Returns localPath either way; a missing or empty file is only logged.
   */
  public final String getLocalPath() {
    if (fileExists(localPath)) {
      return localPath;
    } else {
      Logger.error(LiveSticker.class.getSimpleName(), name + " has wrong condition.");
      return localPath;
    }
  }

  public final boolean isDefault() {
    return defaultNames.contains(name);
  }

  /**
   * A zero-length file counts as absent, so an empty leftover file is not taken as downloaded.
   */
  private static boolean fileExists(String path) {
    File file = new File(path);
    return file.exists() && file.length() > 0;
  }

  /**
   * Uses the AppStorage root rather than localPath; for example, name "cat" and filename ".zip"
   * give <root>livesticker/cat/cat.zip.
   */
  public final String getFilePath(String filename) {
    return getLiveStickerRoot() + name +
        "/" + name + filename;
  }

  /** The reward video gate of the download. */
  public final boolean requiresReward() {
    return rewardVideo;
  }

  /** The interstitial gate of the download: a sticker unlocked by rating shows an interstitial instead. */
  public final boolean requiresInterstitial() {
    return rateToUnlock;
  }

  public final boolean isLocked() {
    return locked;
  }

  /** The name the reward and download events use for this sticker. */
  public final String getUniqueName() {
    return getKey();
  }

  public final boolean isNotificationEnabled() {
    return !disabled;
  }

  private static String getLiveStickerRoot() {
    return AppStorage.getRootPath() + "livesticker/";
  }

  @Override public int hashCode() {
    return (name != null) ? name.hashCode() : super.hashCode();
  }

  /**
   * Equality rests on name alone, so two instances with the same name are equal whatever their
   * flags.
   */
  @Override public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof LiveSticker)) return false;
    LiveSticker item = (LiveSticker) obj;
    return TextUtils.equals(item.name, name);
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The write order here must match the read order in the Parcel constructor.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(title);
    dest.writeString(thumb);
    dest.writeString(localPath);
    dest.writeByte(this.pinned ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isTop ? (byte) 1 : (byte) 0);
    dest.writeByte(this.disabled ? (byte) 1 : (byte) 0);
  }

  protected LiveSticker(Parcel in) {
    name = in.readString();
    title = in.readString();
    thumb = in.readString();
    localPath = in.readString();
    this.pinned = in.readByte() != 0;
    this.isNew = in.readByte() != 0;
    this.isTop = in.readByte() != 0;
    this.disabled = in.readByte() != 0;
  }

  /**
   * The prefix keeps this key apart from a LiveStickerGroup with the same name.
   */
  @Override public final String getKey() {
    return "LiveSticker_" + name;
  }

  public static final Creator<LiveSticker> CREATOR = new Creator<LiveSticker>() {
    @Override public LiveSticker createFromParcel(Parcel source) {
      return new LiveSticker(source);
    }

    @Override public LiveSticker[] newArray(int size) {
      return new LiveSticker[size];
    }
  };

  /**
   * Skips a default whose destination exists with non-zero length; otherwise it copies the asset
   * folder liveStickers/<name> to the path the constructor uses.
   */
  public static void copyDefaults() {
    for (int i = 0; i < defaultNames.size(); i++) {
      String dest = AppContext.getContext().getFilesDir() + File.separator + "liveStickers"
          + File.separator + defaultNames.get(i);
      File file = new File(dest);
      if (!file.exists() || file.length() <= 0) {
        FileUtils.copyAssetDir("liveStickers" + File.separator + defaultNames.get(i), dest);
      }
    }
  }
}
