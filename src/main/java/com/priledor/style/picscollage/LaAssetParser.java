package com.priledor.style.picscollage;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one of the app's config assets into a map. An asset that is missing, or whose text is not
 * a JSON object, gives an empty map, so every config read falls back to its default.
 */
public final class LaAssetParser {
    public static Map<String, Object> load(AssetManager assets, String name) {
        return parse(assets, name);
    }

    public static Map<String, Object> parse(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            Map<String, Object> map = JsonUtils.toMap(out.toString("UTF-8"));
            return map != null ? map : new HashMap<String, Object>();
        } catch (IOException e) {
            return new HashMap<>();
        }
    }

    private LaAssetParser() {
    }
}
