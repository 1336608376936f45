package com.priledor.style.picscollage;

/**
 * Where and how one copy of a photo is saved: the folder, the JPEG quality (0 to 100) and whether
 * the copy is registered as an original image rather than as a selfie.
 */
public class ImageSaveOptions {
    public String filePath;
    public int quality = 100;
    public boolean keepOriginal;

    public ImageSaveOptions(String filePath) {
        this.filePath = filePath;
    }
}
