/*
 * Builds drawable image requests for app icons that all share one options object.
 */
package com.priledor.style.picscollage;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class IconLoader {
    /**
     * If building the request throws, debuggable builds rethrow, and other builds log the error
     * and retry once with the application context.
     */
    public static ImageRequest<Drawable> getIconRequest(Context context) {
        try {
            return ImageLoader3.with(context).asDrawable().apply(options);
        } catch (Exception e) {
            if (Logger.isDebuggable()) {
                throw e;
            } else {
                e.printStackTrace();
                Context applicationContext = context.getApplicationContext();
                return ImageLoader3.with(applicationContext).asDrawable().apply(options);
            }
        }
    }

    /**
     * Caches both source and transformed data on disk, shows the default icon placeholder, and
     * sizes every result to 120 by 120 pixels.
     */
    private static final ImageOptions options = new ImageOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(AppResources.DrawableIds.app_icon_default)
            .override(120,120);
}
