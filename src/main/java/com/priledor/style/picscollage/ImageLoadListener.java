package com.priledor.style.picscollage;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hears how an image request ends. Returning true means the listener has put the result in the
 * view itself. It is handed to the image request as its request listener.
 */
@SuppressWarnings("rawtypes")
public interface ImageLoadListener extends RequestListener {

    boolean onResourceReady(Object resource);

    boolean onLoadFailed(ImageLoadError error);

    @Override
    default boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource,
                                    boolean isFirstResource) {
        return onResourceReady(resource);
    }

    @Override
    default boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        return onLoadFailed(new ImageLoadError(e == null ? "load failed" : e.getMessage(), e));
    }
}
