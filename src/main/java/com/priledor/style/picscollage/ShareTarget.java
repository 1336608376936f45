package com.priledor.style.picscollage;

public final class ShareTarget {
    public int quality = 95;
    public String filePath;
    public boolean keepOriginal;

    public ShareTarget(String filePath) {
        this.filePath = filePath;
        this.keepOriginal = true;
    }
}
