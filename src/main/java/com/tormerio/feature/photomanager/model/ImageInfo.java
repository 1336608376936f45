/*
 * Holds one image's file size, modification time in seconds and path, plus three hash words, a
 * group id, an index and a clarity score that stay at -1 until set elsewhere. Equality rests on
 * path, size and time only, so the computed fields can change without affecting equals or
 * hashCode. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them.
 */
package com.tormerio.feature.photomanager.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

public class ImageInfo implements Parcelable {

    public final long imageSize;
    public final long dateModified;
    public final String imagePath;
    /**
     * -1 marks a value not yet computed; hasMissingPHash and hasUnsetClarity test for it.
     */
    public long pHash1 = -1;
    public long pHash2 = -1;
    public long pHash3 = -1;
    public int groupId = -1;
    public int index = -1;
    public long clarity = -1;

    public ImageInfo(long size, long date, String path) {
        this.imageSize = size;
        this.dateModified = date;
        this.imagePath = path;
    }

    public ImageInfo(File f) {
        this.imageSize = f.length();
        // lastModified is in milliseconds, so dividing by 1000 stores seconds, the same unit the
        // MediaStore-based constructor receives; for example 1234567 ms becomes 1234.
        this.dateModified = f.lastModified() / 1000;
        this.imagePath = f.getPath();
    }

    @Override
    public String toString() {
        return "ImageInfo{" +
                ", imageSize=" + imageSize +
                ", imageDateModified=" + dateModified +
                ", imagePath='" + imagePath + '\'' +
                ", pHashValue='" + Long.toBinaryString(pHash1) + Long.toBinaryString(pHash2) + Long.toBinaryString(pHash3) + '\'' +
                ", groupId='" + groupId + ", index='" + index + ", clarity='" + clarity + "}";
    }


    /**
     * Converts back to milliseconds with the sub-second part lost, so 1234 becomes 1234000.
     */
    public final long getDateModifiedMillis() {
        return this.dateModified * 1000;
    }


    public final boolean hasMissingPHash() {
        return pHash1 == -1 || pHash2 == -1 || pHash3 == -1;
    }

    public final boolean hasUnsetClarity() {
        return clarity == -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o instanceof ImageInfo) {
            ImageInfo imageInfo = (ImageInfo) o;

            return TextUtils.equals(imagePath, imageInfo.imagePath)
                    && imageSize == imageInfo.imageSize
                    && dateModified == imageInfo.dateModified;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the path alone, which equals also compares; a null path falls back to the
        // identity hash.
        if (imagePath == null) {
            return super.hashCode();
        }
        return imagePath.hashCode();
    }


    /**
     * Field order must mirror writeToParcel exactly; reordering either side, or adding a field to
     * only one of them, shifts every later read.
     */
    public ImageInfo(Parcel in) {

        imageSize = in.readLong();
        dateModified = in.readLong();
        imagePath = in.readString();
        pHash1 = in.readLong();
        pHash2 = in.readLong();
        pHash3 = in.readLong();
        groupId = in.readInt();
        index = in.readInt();
        clarity = in.readLong();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(imageSize);
        dest.writeLong(dateModified);
        dest.writeString(imagePath);
        dest.writeLong(pHash1);
        dest.writeLong(pHash2);
        dest.writeLong(pHash3);
        dest.writeInt(groupId);
        dest.writeInt(index);
        dest.writeLong(clarity);
    }

    public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
