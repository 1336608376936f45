package com.priledor.style.picscollage;

import android.graphics.Typeface;

/**
 * Typefaces by font name: the app's own font file under assets/fonts (name.ttf or name.otf) when
 * it has one, else the system font of that family; in the style asked for.
 */
public final class FontManager {

    /** A font named as in the app's font strings, e.g. "Proxima nova semibold". */
    public static final class FontSource {
        final String name;

        public FontSource(String name) {
            this.name = name;
        }
    }

    public static Typeface getTypeface(FontSource source) {
        return getTypeface(source, Typeface.NORMAL);
    }

    public static Typeface getTypeface(FontSource source, int style) {
        Typeface typeface = FontCache.getTypefaceFromAsset(source.name + ".ttf");
        if (typeface == null) {
            typeface = FontCache.getTypefaceFromAsset(source.name + ".otf");
        }
        return typeface != null ? Typeface.create(typeface, style) : Typeface.create(source.name, style);
    }
}
