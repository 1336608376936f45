/*
 * Represents one image in a sticker pack; the pack name is the part of fileName before the first
 * "-". It builds the remote sticker and preview URLs under the AppStorage root, and a local path
 * under <files dir>/Stickers/<pack>-webp/. It counts as downloaded when bundled, or when a
 * non-empty png copy or non-empty webp file exists. Equality and hashing use fileName.
 */
package com.lantavel.colorcam.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppStorage;
import com.priledor.style.picscollage.StickerItem;

import java.io.File;

public class Sticker implements Parcelable, StickerItem {

  public final String fileName;
  public final String packName;
  public boolean bundled;

  public Sticker(String fileName, boolean bundled) {
    this.fileName = fileName;
    // For example, "animals-03.webp" gives pack "animals"; a name without "-" yields the whole
    // fileName.
    this.packName = this.fileName.split("-")[0];
    this.bundled = bundled;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes fileName then packName; the Parcel constructor reads them back in this order.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.fileName);
    dest.writeString(this.packName);
  }

  protected Sticker(Parcel in) {
    this.fileName = in.readString();
    this.packName = in.readString();
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (o instanceof Sticker) {
      Sticker sticker = (Sticker) o;
      return sticker.fileName != null && sticker.fileName.equals(fileName);
    }
    return false;
  }

  @Override public int hashCode() {
    return fileName.hashCode();
  }

  @Override public final String getId() {
    return fileName;
  }

  /**
   * For example, "animals-03.webp" maps to
   * <root>stickers/animals-webp/animals-sticker/animals-03.webp; the preview URL differs only in
   * the -preview folder.
   */
  @Override public final String getDownloadUrl() {
    return new StringBuilder(AppStorage.getRootPath())
        .append("stickers/")
        .append(packName).append("-webp/")
        .append(packName).append("-sticker/")
        .append(fileName)
        .toString();
  }

  @Override public final String getLocalPath() {
    return AppContext.getContext().getFilesDir() + File.separator + "Stickers" + File.separator +
        packName + "-webp" + File.separator + fileName;
  }

  public final String getPreviewUrl() {
    return new StringBuilder(AppStorage.getRootPath())
        .append("stickers/")
        .append(packName).append("-webp/")
        .append(packName).append("-preview/")
        .append(fileName)
        .toString();
  }

  /**
   * A single sticker has no extracted folder, so both folder paths are null.
   */
  @Override public final String getFolderPath() {
    return null;
  }

  @Override public final String getFolderTempPath() {
    return null;
  }

  /**
   * The temp file sits beside the final file with a _TEMP suffix.
   */
  @Override public final String getTempPath() {
    return getLocalPath() + "_TEMP";
  }

  /**
   * Checks the bundled flag first, then the png copy, then the webp file.
   */
  @Override public final boolean isDownloaded() {
    return bundled || hasPngFile() || hasLocalFile();
  }

  private boolean hasLocalFile() {
    File file = new File(getLocalPath());
    return file.exists() && file.length() > 0;
  }

  public final boolean hasPngFile() {
    File file = new File(getPngPath());
    return file.exists() && file.length() > 0;
  }

  /**
   * Replaces the last "webp" with "png"; for example, "animals-03.webp" becomes "animals-03.png"
   * in Stickers/animals/, without the -webp suffix. A name with no "webp" is kept as it is.
   */
  public final String getPngPath() {
    int index = fileName.lastIndexOf("webp");
    String ext = fileName;
    if (index >= 0) {
      ext = fileName.substring(0, index) + "png";
    }
    return AppContext.getContext().getFilesDir() + File.separator + "Stickers" + File.separator + packName +
        File.separator + ext;
  }

  @Override public final String getKind() {
    return "sticker";
  }

  @Override public final String getType() {
    return "Sticker";
  }

  @Override public final boolean isGroupItem() {
    return false;
  }

  @Override public final String getPackName() {
    return packName;
  }

  public static final Creator<Sticker> CREATOR = new Creator<Sticker>() {
    @Override public Sticker createFromParcel(Parcel source) {
      return new Sticker(source);
    }

    @Override public Sticker[] newArray(int size) {
      return new Sticker[size];
    }
  };
}
