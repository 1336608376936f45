package com.priledor.style.picscollage;

import android.content.Context;
import android.database.ContentObserver;

/**
 * Content observers of the app's settings, reached through the application's content resolver.
 */
public final class ContentResolverHelper {

    /** Called first thing at start; the resolver is taken from the context of each call, so there is nothing to prepare. */
    public static void init() {
    }

    public static void unregisterObserver(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
