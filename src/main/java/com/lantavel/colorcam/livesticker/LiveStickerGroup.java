/*
 * Holds a named, ordered list of LiveSticker items that can be parcelled as one unit. Its identity
 * and NewMarkManager key come from name only. The list can be replaced, appended to one at a time
 * or in bulk. Parcelling writes name and title, then the whole sticker list through each sticker's
 * own parcel code.
 */
package com.lantavel.colorcam.livesticker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.priledor.style.picscollage.AppStorage;
import com.priledor.style.picscollage.NewMarkManager;

import java.util.ArrayList;
import java.util.List;

public class LiveStickerGroup implements Parcelable, NewMarkManager.Key {

  public String name;
  public String title;
  public String showName;
  public List<LiveSticker> stickers;

  public LiveStickerGroup(String name) {
    this.name = name;
    stickers = new ArrayList<>();
  }

  public final void addSticker(LiveSticker sticker) {
    stickers.add(sticker);
  }

  /**
   * Keeps the same list instance and replaces its contents with the given items in order.
   */
  public final void setStickers(List<LiveSticker> list) {
    stickers.clear();
    stickers.addAll(list);
  }

  public final void addAll(List<LiveSticker> list) {
    stickers.addAll(list);
  }

  public static String getTabImageRoot() {
    return AppStorage.getRootPath() + "livesticker/tabImage/";
  }

  @Override public int hashCode() {
    // A null or empty name falls back to identity hashing.
    return !TextUtils.isEmpty(name)
        ? name.hashCode()
        : super.hashCode();
  }

  @Override public boolean equals(Object obj) {
    if (obj == null) return false;
    if (obj == this) return true;
    if (!(obj instanceof LiveStickerGroup)) return false;
    LiveStickerGroup that = (LiveStickerGroup) obj;
    return TextUtils.equals(that.name, name);
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.name);
    dest.writeString(this.title);
    // The list is written as a typed list, and the Parcel constructor rebuilds it with
    // LiveSticker.CREATOR, so the order name, title, list must stay the same on both sides.
    dest.writeTypedList(this.stickers);
  }

  protected LiveStickerGroup(Parcel in) {
    this.name = in.readString();
    this.title = in.readString();
    this.stickers = in.createTypedArrayList(LiveSticker.CREATOR);
  }

  /**
   * The prefix separates this key from a LiveSticker with the same name.
   */
  @Override public final String getKey() {
    return "LiveStickerGroup_" + name;
  }

  public static final Creator<LiveStickerGroup> CREATOR = new Creator<LiveStickerGroup>() {
    @Override public LiveStickerGroup createFromParcel(Parcel source) {
      return new LiveStickerGroup(source);
    }

    @Override public LiveStickerGroup[] newArray(int size) {
      return new LiveStickerGroup[size];
    }
  };

}
