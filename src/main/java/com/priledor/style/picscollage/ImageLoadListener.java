package com.priledor.style.picscollage;

/**
 * Hears how an image request ends. Returning true means the listener has put the result in the
 * view itself.
 */
public interface ImageLoadListener {

    boolean onResourceReady(Object resource);

    boolean onLoadFailed(ImageLoadError error);
}
