/*
 * Holds one material entry for the home list, read from a config map (display name, name, type)
 * plus a payload that is expected to be a live sticker, sticker group or filter. Equality and
 * hashing use only name and materialType, so two entries with different payloads still compare
 * equal. resolveDoc lazily builds and caches the download task for the payload. isReady and getKey
 * dispatch on the payload's class, falling back to "ready" and an empty key for any other payload.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.Map;

public final class MaterialItem implements NewMarkManager.Key {
    String displayName;
    String materialType;
    String name;
    String subtitle = "";
    Object payload;
    boolean requiresUnlock = false;
    boolean requiresPremium = false;
    boolean hidden = false;
    private DownloadTask resolvedDoc;

    public MaterialItem(Map<String, Object> map) {
        this.displayName = readConfigString(map, "DisplayName");
        this.name = readConfigString(map, "Name");
        this.materialType = readConfigString(map, "MaterialType");
    }

    @Override
    public final int hashCode() {
        // name and materialType must be non-null here; a config map that lacks either key leaves
        // that field null, and this line then throws NullPointerException.
        return (this.name.hashCode() * 31) + this.materialType.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MaterialItem)) {
            return false;
        }
        MaterialItem toolboxItem1 = (MaterialItem) obj;
        // TextUtils.equals accepts nulls and treats two nulls as equal, so this comparison itself
        // never throws.
        return TextUtils.equals(toolboxItem1.name, this.name) && TextUtils.equals(toolboxItem1.materialType, this.materialType);
    }

    public final DownloadTask resolveDoc() {
        // The result is cached once it is non-null; a payload of none of the three types leaves it
        // null, and every call re-checks.
        if (this.resolvedDoc == null) {
            if (this.payload instanceof LiveSticker) {
                this.resolvedDoc = DownloadHelper.createLiveStickerInfo(((LiveSticker) this.payload).name);
            } else if (this.payload instanceof StickerGroup) {
                // A StickerGroup is used directly as its own download task, with no helper call.
                this.resolvedDoc = (DownloadTask) this.payload;
            } else if (this.payload instanceof FilterInfo) {
                this.resolvedDoc = DownloadHelper.createFilterInfo((FilterInfo) this.payload);
            }
        }
        return this.resolvedDoc;
    }

    private static String readConfigString(Map<String, Object> config, String key) {
        String val = "";
        // A missing key gives null, not "", because Map.get returns null and casting null to
        // String succeeds. Only a non-String value throws ClassCastException and falls back to "".
        try {
            return (String) config.get(key);
        } catch (Exception e) {
            Logger.error(key + " config reading error giving default value ==> empty string");
            return val;
        }
    }

    public final boolean isReady() {
        if (this.payload instanceof LiveSticker) {
            return ((LiveSticker) this.payload).isAvailable();
        }
        if (this.payload instanceof StickerGroup) {
            return ((StickerGroup) this.payload).isDownloaded();
        }
        if (this.payload instanceof FilterInfo) {
            return ((FilterInfo) this.payload).isFileAvailable();
        }
        // Any other payload, including null, counts as ready, so such an item shows its badge
        // rather than a download control.
        return true;
    }

    @Override
    public final String getKey() {
        if (this.payload instanceof LiveSticker) {
            return ((LiveSticker) this.payload).getKey();
        }
        if (this.payload instanceof StickerGroup) {
            return ((StickerGroup) this.payload).getKey();
        }
        if (this.payload instanceof FilterInfo) {
            return ((FilterInfo) this.payload).getKey();
        }
        // An empty key is returned for payloads that are none of the three known types.
        return "";
    }
}
