/*
 * Save options for sharing: the given file path with quality 95 and keepOriginal set.
 */
package com.priledor.style.picscollage;

public final class ShareTarget extends ImageSaveOptions {

    public ShareTarget(String filePath) {
        super(filePath);
        this.quality = 95;
        this.keepOriginal = true;
    }
}
