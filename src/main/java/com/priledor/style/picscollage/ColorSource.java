package com.priledor.style.picscollage;

import java.io.File;

/**
 * A color style that is either built in (preview bundled under the storage root) or downloaded
 * (its .webp file lives in the app files dir).
 */
public final class ColorSource {
    public final boolean builtIn;
    public final String styleName;
    final String previewPath;
    public final int index;
    final boolean locked;

    public ColorSource(String p_styleName, boolean p_locked) {
        builtIn = false;
        styleName = p_styleName;
        // getPreviewPath reads builtIn and styleName, so both must be assigned before this call.
        previewPath = getPreviewPath();
        index = -2;
        locked = p_locked;
    }

    public ColorSource(String p_styleName, int p_index, boolean p_locked) {
        builtIn = true;
        // index -1 marks the "none" entry; the argument is then its preview path
        if (p_index == -1) {
            styleName = "none";
            previewPath = p_styleName;
        } else {
            styleName = p_styleName;
            previewPath = getPreviewPath();
        }
        index = p_index;
        locked = p_locked;
    }

    public final boolean isAvailable() {
        if (builtIn) {
            return true;
        }
        String path = getPath();
        File localFile = new File(path);
        // An empty file counts as not downloaded.
        return localFile.exists() && localFile.length() > 0;
    }

    public final String getPath() {
        return ColorSource.getBaseDir() + styleName + ".webp";
    }

    private static String getBaseDir() {
        return AppContext.getContext().getFilesDir() + File.separator + "edit/hair_dye/";
    }

    /**
     * For style "x": built in gives root + "edit/hair_dye/x.webp"; downloaded gives root +
     * "edit/hair_dye/x/x-preview.webp".
     */
    private String getPreviewPath() {
        if (builtIn) {
            String basePath = getBasePath();
            return basePath + ".webp";
        } else {
            String basePath = getBasePath();
            return basePath + "-preview.webp";
        }
    }

    private String getBasePath() {
        if (builtIn) {
            String storageDir = AppStorage.getRootPath();
            return storageDir + "edit/hair_dye/" + styleName;
        } else {
            String storageDir = AppStorage.getRootPath();
            return storageDir + "edit/hair_dye/" + styleName + File.separator + styleName;
        }
    }

    public final String getEventName() {
        return "Edit_AutoHairColor_" + styleName;
    }
}
