/*
 * Builds a static list of watermarks at class load from two parallel typed arrays: one of names
 * and one of drawable ids. It offers lookup by name, a listing with a "water_mark_none" entry
 * first, and storage of the chosen name in a named settings store. applyWaterMark passes the
 * source bitmap and the watermark bitmap to BitmapFilterUtils.applyFilter, with corner coordinates
 * from getShadowCoords. If config disables watermarks, the saved choice reads as none.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class WaterMarkUtils {

  private static SettingsStore sPreferences =
      SettingsStore.createWithName(AppContext.getContext(), "water_mark_preferences");

  private static List<WaterMark> waterMarks = new ArrayList<>();

  static {// init waterMarks list.
    Logger.debug("WaterMarkUtils init");
    Context context = AppContext.getContext();
    TypedArray names = context.getResources().obtainTypedArray(R.array.n);
    TypedArray resIds = context.getResources().obtainTypedArray(R.array.o);
    // The names array sets the count, so the ids array needs at least as many entries.
    for (int i = 0; i < names.length(); i++) {
      WaterMark waterMark = new WaterMark(names.getText(i).toString(),
          resIds.getResourceId(i, -1), names.getResourceId(i, -1));
      waterMarks.add(waterMark);
    }
    // TypedArrays must be recycled after use, so both are released once the list is built.
    names.recycle();
    resIds.recycle();
  }

  public static boolean isWaterMarkEnabled() {
    return ConfigManager.getBoolean(false, new String[]{"Application", "Edit", "OpenWatermark"});
  }

  public static Bitmap loadWaterMarkBitmap(String name) {
    // The none entry has no image, so callers must handle a null bitmap.
    if (TextUtils.equals(name, "water_mark_none")) {
      return null;
    }
    Resources resources = AppContext.getContext().getResources();
    // An unknown name falls back to the default drawable through getWaterMarkResId.
    return BitmapFactory.decodeResource(resources, getWaterMarkResId(name));
  }

  /**
   * Returns a square, in pixels, with a side of 0.4 of the bitmap's shorter dimension, inset by
   * 0.02 from the far edges. For example, 1000x2000 gives short = 0.2, so x spans 0.58 to 0.98
   * (400 px) and y spans 0.78 to 0.98 (400 px).
   */
  public static float[] getShadowCoords(int width, int height) {
    float waterMarkMargin = 0.02f;
    float waterMarkLongEdgeLength = 0.4f;
    float waterMarkShortEdgeLength;
    if (width <= height) {
      waterMarkShortEdgeLength = (float) width * waterMarkLongEdgeLength / (float) height;
    } else {
      waterMarkShortEdgeLength = waterMarkLongEdgeLength;
      // Landscape mirrors the portrait case. For 2000x1000, long = 0.2 of the width and short =
      // 0.4 of the height, again 400 px each way.
      waterMarkLongEdgeLength = (float) height * waterMarkShortEdgeLength / (float) width;
    }

    // quad corners (x, y) in normalized coordinates, anchored at the bottom-right corner.
    float[] coords = new float[8];
    // The corners are ordered (minX, minY), (maxX, minY), (maxX, maxY), (minX, maxY).
    coords[0] = 1.0f - waterMarkMargin - waterMarkLongEdgeLength;
    coords[1] = 1.0f - waterMarkMargin - waterMarkShortEdgeLength;
    coords[2] = 1.0f - waterMarkMargin;
    coords[3] = 1.0f - waterMarkMargin - waterMarkShortEdgeLength;
    coords[4] = 1.0f - waterMarkMargin;
    coords[5] = 1.0f - waterMarkMargin;
    coords[6] = 1.0f - waterMarkMargin - waterMarkLongEdgeLength;
    coords[7] = 1.0f - waterMarkMargin;
    return coords;
  }

  public static Bitmap applyWaterMark(Bitmap saveBitmap, Bitmap waterMarkBitmap) {
    ColorFilterParams colorFilterParams = new ColorFilterParams();
    // Intensity is set to full, 1.0.
    colorFilterParams.intensity = 1.0f;
    colorFilterParams.setBitmap(waterMarkBitmap);
    colorFilterParams.setCoordinates(WaterMarkUtils.getShadowCoords(saveBitmap.getWidth(), saveBitmap.getHeight()));
    return BitmapFilterUtils.applyFilter(saveBitmap, colorFilterParams);
  }

  public static List<WaterMark> getWaterMarkList() {
    // The copy keeps the static list unchanged when the none entry is inserted at index 0.
    List<WaterMark> waterMarkListCopy = new ArrayList<>(waterMarks);
    WaterMark noneWaterMark = new WaterMark("water_mark_none", R.drawable.aa2, -1);
    waterMarkListCopy.add(0, noneWaterMark);
    return waterMarkListCopy;
  }

  public static int getWaterMarkResId(String name) {
    for (WaterMark waterMark : waterMarks) {
      if (TextUtils.equals(waterMark.name, name)) {
        return waterMark.resId;
      }
    }
    // Any name not in the list, including "water_mark_none", gets this default drawable.
    return R.drawable.a_v;// default: a_v
  }

  public static void saveWaterMarkName(String name) {
    sPreferences.putString("PREFERENCE_WATER_MARK_NAME", name);
  }

  public static String getSavedWaterMarkName() {
    if (!isWaterMarkEnabled()) {// watermark disabled by config.
      return "water_mark_none";
    }

    // The first loaded watermark is the default when no name is saved. This requires the names
    // array to be non-empty.
    String name = waterMarks.get(0).name;
    return sPreferences.getString("PREFERENCE_WATER_MARK_NAME", name);
  }

}
