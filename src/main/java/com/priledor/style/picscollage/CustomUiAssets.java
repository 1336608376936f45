package com.priledor.style.picscollage;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * A custom UI assets (theme) location as the config gives it: an absolute path is kept, a relative
 * one lies under the app's files folder, an empty one means no theme.
 */
public final class CustomUiAssets {
    private final String path;

    public CustomUiAssets(String path) {
        this.path = path;
    }

    public final String resolvePath(Context context) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if (path.startsWith(File.separator)) {
            return path;
        }
        return new File(context.getFilesDir(), path).getAbsolutePath();
    }
}
