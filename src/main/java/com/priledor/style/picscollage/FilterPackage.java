package com.priledor.style.picscollage;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded effect package (a live sticker or a package filter): the unzipped folder at
 * stickerPath. The face effect draws the folder's sticker over faces with the beauty levels set
 * here; the package's own colour filter is its lookup image (name + ".png" in the folder), which a
 * caller may swap for another filter and later restore. config.json in the folder, when present,
 * says which face actions the sticker reacts to ("blink", "openMouth", "raiseEyebrow").
 */
public final class FilterPackage {
    public String filterName;
    public String stickerPath;
    public boolean blinkDetect;
    public boolean openMouthDetect;
    public boolean raiseEyebrowDetect;

    private final TextureEffect faceEffect = TextureEffect.create(AppContext.getContext());
    private ImageFilter2 packageFilter;
    private ImageFilter2 currentFilter;

    public FilterPackage(String path, String name) {
        load(path, name);
    }

    /** Switches to another package; its sticker is drawn from the next frame on. */
    public void load(String path, String name) {
        filterName = name;
        stickerPath = path;
        readConfig(path);
        packageFilter = null;
        File lookup = new File(path, name + ".png");
        if (lookup.isFile() && lookup.length() > 0) {
            BitmapEffect lookupFilter = new BitmapEffect();
            lookupFilter.loadImage(ImageSource2.ImageSourceType.FILE.wrap(lookup.getAbsolutePath()));
            packageFilter = lookupFilter;
        }
        currentFilter = packageFilter;
        setBeautyMaterial(path);
    }

    /** Hands the sticker folder to the face effect again, so it is re-read on the next frame. */
    public void setBeautyMaterial(String path) {
        faceEffect.setResourcePath(path);
    }

    /** Uses the package's own colour filter again after replaceFilter. */
    public void restoreFilter() {
        currentFilter = packageFilter;
    }

    /** Draws the sticker with this colour filter in place of the package's own (null for none). */
    public void replaceFilter(ImageFilter2 filter) {
        currentFilter = filter;
    }

    public void setBeautyIntensity(int intensity) {
        faceEffect.setIntensity(intensity);
    }

    public void setBeautyLevel(int level) {
        faceEffect.setLevel(level);
    }

    /** The face effect followed by the colour filter in use, as one pass list. */
    public ImageFilter2 getEffect() {
        List<ImageFilter2> passes = new ArrayList<>();
        passes.add(faceEffect);
        if (currentFilter != null) {
            passes.add(currentFilter);
        }
        return new FilterGroup(passes);
    }

    private void readConfig(String path) {
        blinkDetect = false;
        openMouthDetect = false;
        raiseEyebrowDetect = false;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File config = new File(path, "config.json");
        if (!config.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(config)) {
            byte[] bytes = new byte[(int) config.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject json = new JSONObject(new String(bytes, 0, read, "UTF-8"));
            blinkDetect = json.optBoolean("blink", false);
            openMouthDetect = json.optBoolean("openMouth", false);
            raiseEyebrowDetect = json.optBoolean("raiseEyebrow", false);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }
}
