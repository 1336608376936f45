package com.priledor.style.picscollage;

import android.content.Context;

import java.io.File;

/**
 * One ad resource (icon or image) to fetch into the cache folder; the callback hears the result,
 * the tag lets its owner cancel it (ResourceLoader.cancel).
 */
public final class ResourceRequest {
    public interface ResourceCallback {
        void onSuccess();

        void onFailure(AdError2 e);
    }

    final String url;
    final File file;
    public ResourceCallback callback;
    public String tag;
    volatile boolean cancelled;

    /**
     * With no target file, the resource goes to the app's cache under a name made from its url.
     */
    public ResourceRequest(Context context, String url, File target) {
        this.url = url;
        this.file = target != null ? target
                : new File(new File(context.getCacheDir(), "ad_resources"), Integer.toHexString(url.hashCode()));
    }
}
