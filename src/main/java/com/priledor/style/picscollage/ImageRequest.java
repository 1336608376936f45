package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * One Glide request, typed by what it loads (Drawable, Bitmap ...); its setters keep this type so
 * calls chain.
 */
public class ImageRequest<T> extends RequestBuilder<T> {

    ImageRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<T> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    public ImageRequest<T> apply(@NonNull RequestOptions options) {
        return (ImageRequest<T>) super.apply(options);
    }

    @NonNull
    @Override
    public ImageRequest<T> load(String string) {
        return (ImageRequest<T>) super.load(string);
    }

    @NonNull
    @Override
    public ImageRequest<T> load(File file) {
        return (ImageRequest<T>) super.load(file);
    }

    @NonNull
    @Override
    public ImageRequest<T> load(Object model) {
        return (ImageRequest<T>) super.load(model);
    }

    /**
     * What shows while the image loads.
     */
    @NonNull
    public ImageRequest<T> placeholder(Drawable drawable) {
        requestOptions = getMutableOptions().placeholder(drawable);
        return this;
    }

    @NonNull
    public ImageRequest<T> placeholder(int resourceId) {
        requestOptions = getMutableOptions().placeholder(resourceId);
        return this;
    }

    @Override
    public ImageRequest<T> clone() {
        return (ImageRequest<T>) super.clone();
    }
}
