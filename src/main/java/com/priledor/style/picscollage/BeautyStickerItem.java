/*
 * Models one beauty sticker. From a category and an id shaped like prefix_number, it derives a
 * preview name and a StickerAsset. The preview name is checked against a fixed list to tell
 * whether the item is a preset. Landmark points are kept as parsed from "x,y" strings, and getKey
 * gives NewMarkManager a key built from the category and sticker id.
 */
package com.priledor.style.picscollage;

import android.graphics.Point;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    A beauty sticker identified by its category and sticker id
*/
public final class BeautyStickerItem implements NewMarkManager.Key {

    public String category;

    public boolean showBadge;

    public boolean forceHighlight = false;

    public boolean isPreset() {
        // previewName is set by the constructor, so this is only meaningful after construction; a
        // match in the static list makes the item a preset, and isHighlighted then treats it as
        // highlighted regardless of forceHighlight.
        return previewNames.contains(previewName);
    }

    public boolean isHighlighted() {
        return isPreset() || forceHighlight;
    }

    public boolean isResourceReady() {
        return resource.isReady();
    }

    private String stickerId;
    public String previewName;
    public StickerAsset resource;

    private Map<Integer, Point> landmarks = new HashMap<>();

    public static String getEditDirectory() {
        return AppStorage.getRootPath() + "edit" + File.separator;
    }

    public BeautyStickerItem(String category, String stickerId, boolean loadPng) {
        this.category = category;
        this.stickerId = stickerId;

        // The id must contain an underscore followed by digits, otherwise substring or parseInt
        // throws. For example "eye_lash_01" gives prefix "eye_lash", preview "eye_lash_preview_01"
        // and assetId 1.
        int pos = stickerId.lastIndexOf("_");
        String prefix = stickerId.substring(0, pos);
        previewName = prefix + "_preview" + stickerId.substring(pos);
        int assetId = Integer.parseInt(stickerId.substring(pos + 1));
        if (loadPng) {
            // With loadPng the asset number is doubled and zero padded to two digits, so
            // "eye_lash_01" loads "eye_lash_02" and "iris_20" loads "iris_40". The third
            // StickerAsset argument is true only for the "iris" category.
            String id = String.format("%02d", assetId * 2);
            resource = new StickerAsset(prefix + "_" + id, category, TextUtils.equals(category, "iris"));
        } else {
            resource = new StickerAsset(stickerId, category);
        }
    }

    /*
        values are "x,y", keyed by landmark index
     */
    public void loadLandmarks(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Point point = new Point();
            // Each value must hold at least two comma separated integers, or this throws. Keys are
            // parsed as integers, so "1" and "01" land on the same index and the later entry wins.
            point.x = Integer.valueOf(entry.getValue().split(",")[0]);
            point.y = Integer.valueOf(entry.getValue().split(",")[1]);
            landmarks.put(Integer.valueOf(entry.getKey()), point);
        }
    }

    public Point getLandmark(int id) {
        // Returns null for an index that loadLandmarks never stored.
        return landmarks.get(id);
    }

    @Override
    public String getKey() {
        // Both category and stickerId are part of the key, so the same id in two categories keeps
        // separate new-mark state.
        return "BeautySticker_" + category + "_" + stickerId;
    }

    /*
        Preview names of the preset items
     */
    private static final List<String> previewNames = Arrays.asList(
            "abs_man_preview_01",
            "abs_man_preview_02",
            "abs_woman_preview_01",
            "abs_woman_preview_02",
            "chests_preview_01",
            "chests_preview_02",
            "iris_preview_20",
            "iris_preview_21",
            "eye_lash_preview_00",
            "eye_lash_preview_01",
            "eyebrow_preview_01",
            "eyebrow_preview_02",
            "eye_shadow_preview_00",
            "eye_shadow_preview_01"
    );

}
