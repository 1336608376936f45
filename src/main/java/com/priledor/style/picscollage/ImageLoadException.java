package com.priledor.style.picscollage;

/** Why the image loader could not fetch an image; the loader's own error is the cause. */
public final class ImageLoadException extends Exception {
    public ImageLoadException(Throwable cause) {
        super(cause == null ? "image load failed" : cause.getMessage(), cause);
    }
}
