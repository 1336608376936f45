/*
 * Builds content URIs whose authority is the app package name joined to a class's fully qualified
 * name, and reads query parameters, returning null if the lookup throws.
 */
package com.priledor.style.picscollage;

import android.content.ContentProvider;
import android.net.Uri;

public final class ProviderUris<T extends ContentProvider> {

    public static String getQueryParam(Uri uri, String key) {

        String val = null;
        try {
            val = uri.getQueryParameter(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    public static <T> Uri buildProviderUri(final Class<T> clz) {
        String methodPath = clz.getName();
        String packageName = AppContext.getContext().getPackageName();
        final Uri uri = Uri.parse("content://"+packageName+"."+methodPath);
        return uri;
    }

    public static <T> Uri buildProviderUriWithPath(final Class<T> clz, String... paths) {
        Uri uri = buildProviderUri(clz);
        // Only the first path segment is appended
        for(int i=0; i<=0; ++i) {
            // paths must hold at least one element, or paths[0] throws
            // ArrayIndexOutOfBoundsException.
            uri = Uri.withAppendedPath(uri, paths[0]);
        }
        return uri;
    }
}
