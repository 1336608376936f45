package com.priledor.style.picscollage;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies what the app ships in its assets to its own files.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Copies an assets folder, with everything under it, to dest. An asset that is a file is copied
     * as that file. Returns false when something could not be copied.
     */
    public static boolean copyAssetDir(String assetDir, String dest) {
        AssetManager assets = AppContext.getContext().getAssets();
        try {
            String[] children = assets.list(assetDir);
            if (children == null || children.length == 0) {
                return copyAssetFile(assets, assetDir, new File(dest));
            }
            File dir = new File(dest);
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            boolean ok = true;
            for (String child : children) {
                ok &= copyAssetDir(assetDir + File.separator + child, dest + File.separator + child);
            }
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copyAssetFile(AssetManager assets, String assetPath, File dest) {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
