package com.priledor.style.picscollage;

/**
 * Why an image request failed.
 */
public class ImageLoadError extends Exception {

    public ImageLoadError(String message) {
        super(message);
    }

    public ImageLoadError(String message, Throwable cause) {
        super(message, cause);
    }
}
