package com.priledor.style.picscollage;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Hears how one image request ended. Each callback returns true when it has put the image (or the
 * failure) on screen itself, so the loader does not.
 */
public abstract class ImageRequestListener implements RequestListener<Object> {

    public abstract boolean onResourceReady(Object resource);

    public abstract boolean onLoadFailed(ImageLoadException exception);

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
        return onResourceReady(resource);
    }

    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Object> target, boolean isFirstResource) {
        return onLoadFailed(new ImageLoadException(e));
    }
}
