/*
 * Describes one hair-dye style, built in or downloaded, and resolves its file paths. Built-in
 * styles count as available at once. Downloaded ones count only when a non-empty .webp named after
 * the style exists under the app's files directory, while their preview is read from a per-style
 * folder under the storage root. index is -2 for downloaded styles, and -1 marks the built-in none
 * entry.
 */
package com.priledor.style.picscollage;

import java.io.File;

public final class ColorSource {
    public final boolean builtIn;
    public final String styleName;
    final String previewPath;
    public final int index;
    final boolean locked;

    /**
     * builtIn must be assigned before getPreviewPath runs, since that call picks the path form
     * from it.
     */
    public ColorSource(String styleName, boolean locked) {
        builtIn = false;
        this.styleName = styleName;
        previewPath = getPreviewPath();
        index = -2;
        this.locked = locked;
    }

    public ColorSource(String styleName, int index, boolean locked) {
        builtIn = true;
        // index -1 marks the "none" entry; the argument is then its preview path
        if (index == -1) {
            this.styleName = "none";
            previewPath = styleName;
        } else {
            this.styleName = styleName;
            previewPath = getPreviewPath();
        }
        this.index = index;
        this.locked = locked;
    }

    public final boolean isAvailable() {
        if (builtIn) {
            return true;
        }
        File file = new File(getPath());
        return file.exists() && file.length() > 0;
    }

    public final String getPath() {
        return ColorSource.getBaseDir() + styleName + ".webp";
    }

    private static String getBaseDir() {
        return AppContext.getContext().getFilesDir() + File.separator + "edit/hair_dye/";
    }

    private String getPreviewPath() {
        if (builtIn) {
            return getBasePath() + ".webp";
        } else {
            return getBasePath() + "-preview.webp";
        }
    }

    /**
     * For style red, built-in gives root + edit/hair_dye/red and downloaded gives root +
     * edit/hair_dye/red/red.
     */
    private String getBasePath() {
        if (builtIn) {
            return AppStorage.getRootPath() + "edit/hair_dye/" + styleName;
        } else {
            return AppStorage.getRootPath() + "edit/hair_dye/" + styleName + File.separator + styleName;
        }
    }

    public final String getEventName() {
        return "Edit_AutoHairColor_" + styleName;
    }
}
