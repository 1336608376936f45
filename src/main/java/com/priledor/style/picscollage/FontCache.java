/*
 * Builds Typefaces from string resources or asset paths and keeps them for reuse. For the custom
 * fonts, the resource string names a file loaded from the fonts asset folder as .ttf, then .otf if
 * that fails, and the result is cached by resource id. For any other FontType, the string is
 * passed to Typeface.create as a family name with the given style on every call.
 * getTypefaceFromAsset caches by the exact asset path it is given.
 */
package com.priledor.style.picscollage;

import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Global FontCache that help cache used font for global use.
 */
public final class FontCache {
  private static SparseArray<Typeface> fontCacheById = new SparseArray<>(7);
  private static Map<String, Typeface> fontCacheByPath = new HashMap<>(2);
  /**
   * Resource ids of the fonts loaded from assets; getTypeface checks this list to pick between
   * loading and caching a font file or creating one by family name.
   */
  private static List<Integer> customFontIds = new ArrayList<>(7);

  static {
    customFontIds.add(AppResources.StringRes.custom_font_regular);
    customFontIds.add(AppResources.StringRes.custom_font_light);
    customFontIds.add(AppResources.StringRes.custom_font_thin);
    customFontIds.add(AppResources.StringRes.custom_font_semibold);
    customFontIds.add(AppResources.StringRes.custom_font_bold);
    customFontIds.add(AppResources.StringRes.custom_font_regular_condensed);
    customFontIds.add(AppResources.StringRes.custom_font_black);
  }

  public enum FontType {
    ROBOTO_LIGHT(0, AppResources.StringRes.roboto_light),
    ROBOTO_REGULAR(1, AppResources.StringRes.roboto_regular),
    ROBOTO_MEDIUM(2, AppResources.StringRes.roboto_medium),
    ROBOTO_THIN(3, AppResources.StringRes.roboto_thin),
    ROBOTO_CONDENSED(4, AppResources.StringRes.roboto_condensed),
    ROBOTO_BLACK(10, AppResources.StringRes.roboto_black),
    CUSTOM_FONT_REGULAR(7, AppResources.StringRes.custom_font_regular),
    CUSTOM_FONT_LIGHT(8, AppResources.StringRes.custom_font_light),
    CUSTOM_FONT_THIN(9, AppResources.StringRes.custom_font_thin),
    CUSTOM_FONT_SEMIBOLD(11, AppResources.StringRes.custom_font_semibold),
    CUSTOM_FONT_REGULAR_CONDENSED(12, AppResources.StringRes.custom_font_regular_condensed),
    CUSTOM_FONT_BOLD(13, AppResources.StringRes.custom_font_bold),
    CUSTOM_FONT_BLACK(14, AppResources.StringRes.custom_font_black),;
    int nameResId; // string resource holding the font name

    private int id; // identifier

    FontType(int id, int nameResId) {
      this.id = id;
      this.nameResId = nameResId;
    }

    /**
     * Linear scan that returns the first type with this resource id, or null when none matches.
     */
    public static FontType fromNameResId(int nameResId) {
      for (FontType t : FontType.values()) {
        if (t.nameResId == nameResId) {
          return t;
        }
      }
      return null;
    }
  }

  public static Typeface getTypeface(FontType type) {
    return getTypeface(type, Typeface.NORMAL);
  }

  public static Typeface getTypeface(FontType type, int style) {
    Typeface typeface = null;
    if (type != null) {
      final int nameResId = type.nameResId;
      // Only custom fonts are ever stored here, so for other types this lookup is always null.
      typeface = fontCacheById.get(nameResId);
      // For custom fonts the style argument is ignored; the cached or loaded file is returned as
      // it is.
      if (customFontIds.contains(nameResId)) {
        if (typeface != null) {
          return typeface;
        }
        try {
          typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(),
              "fonts/" + AppContext.getContext().getString(nameResId) + ".ttf");
        } catch (RuntimeException e) {
          try {
            typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(),
                "fonts/" + AppContext.getContext().getString(nameResId) + ".otf");
          } catch (RuntimeException otfError) {
            // When both extensions fail, null is returned and nothing is cached, so the next call
            // tries loading again.
            return null;
          }
        }
        fontCacheById.put(nameResId, typeface);
      } else {
        typeface = Typeface.create(AppContext.getContext().getString(nameResId), style);
      }
    }
    return typeface;
  }

  /**
   * assetPath is relative to the fonts folder and must include its extension; a failed load
   * returns null and is not cached.
   */
  public static Typeface getTypefaceFromAsset(String assetPath) {
    Typeface typeface = fontCacheByPath.get(assetPath);
    if (typeface != null) {
      return typeface;
    }
    try {
      typeface = Typeface.createFromAsset(AppContext.getContext().getAssets(), "fonts/" + assetPath);
      fontCacheByPath.put(assetPath, typeface);
    } catch (RuntimeException e) {
      return null;
    }
    return typeface;
  }
}
