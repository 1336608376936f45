/*
 * A serializable list entry whose int type code decides which fields apply and how it compares: 0
 * ad, 1 local file, 2 text, 3 media wrapping an AlbumManager.MediaItem, 4 divider, 5 URL, 6
 * placeholder. Media entries take their id from the wrapped item; all others draw ids from a
 * shared counter. equals and hashCode agree per type, so entries work as keys in hashed
 * collections.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import java.io.Serializable;

public final class MediaItem implements Serializable {
    private final int type;
    /**
     * Starts at 2^32, above every int value. Being static, it is not serialized and restarts in
     * each process.
     */
    private static long nextId = 4294967296L;
    public long id;
    // Set for media items.
    public AlbumManager.MediaItem data;
    // Set for text items.
    public String text;
    // Set for url items.
    public String url;
    public boolean selected;
    public boolean hidden;
    public int count;

    public MediaItem(int type) {
        this.type = type;
        this.id = nextId++;
    }

    /**
     * The string goes to text for type 2 and to url for type 5; for any other type it is dropped.
     */
    public MediaItem(int typeText, String text) {
        this.type = typeText;
        if (typeText == 2) {
            this.text = text;
        } else if (typeText == 5) {
            this.url = text;
        }
        this.id = nextId++;
    }

    public MediaItem(AlbumManager.MediaItem album) {
        this.type = 3;
        this.data = album;
        this.id = album.id;
    }

    @Override
    public String toString() {
        // Local file, placeholder and divider entries yield null.
        if (isMedia()) {
            return this.data.displayName;
        } else if (isAd()) {
            return "ad";
        } else if (isText()) {
            return this.text;
        } else if (isUrl()) {
            return "url:" + this.url;
        } else {
            return null;
        }
    }

    public boolean isText() {
        return this.type == 2;
    }

    public boolean isMedia() {
        return this.type == 3;
    }

    public boolean isLocalFile() {
        return this.type == 1;
    }

    public boolean isPlaceholder() {
        return this.type == 6;
    }

    public boolean isAd() {
        return this.type == 0;
    }

    public boolean isUrl() {
        return this.type == 5;
    }

    public boolean isDivider() {
        return this.type == 4;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof MediaItem)) {
            return false;
        }

        MediaItem another = (MediaItem) other;
        // Differing types never match; past this point both entries share one type.
        if (another.type != this.type) {
            return false;
        }

        // Ad, local file, placeholder and divider entries carry no payload, so any two of the same
        // type are equal.
        if (another.isAd() && this.isAd()) {
            return true;
        } else if (another.isLocalFile() && this.isLocalFile()) {
            return true;
        } else if (another.isPlaceholder() && this.isPlaceholder()) {
            return true;
        } else if (another.isDivider() && this.isDivider()) {
            return true;
        } else if (another.text != null && TextUtils.equals(another.text, this.text)) {
            return true;
        } else if (another.isUrl() && another.url != null && another.url.equals(this.url)) {
            return true;
        }

        // Media entries match on the wrapped item's id.
        return another.data != null && this.data != null
                && another.data.id == this.data.id;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: payload-free types hash to their type code, and a media id is folded
        // like Long.hashCode. E.g. id 2^32 + 1 becomes 2^32, whose low 32 bits give 0.
        if (isText() && this.text != null) {
            return this.text.hashCode();
        } else if (isUrl() && this.url != null) {
            return this.url.hashCode();
        } else if (isMedia() && this.data != null) {
            long dataId = this.data.id;
            return (int) (dataId ^ (dataId >>> 32));
        }
        return this.type;
    }
}
