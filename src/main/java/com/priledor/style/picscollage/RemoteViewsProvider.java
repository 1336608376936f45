/*
 * Supplies notification RemoteViews and lets callers drop cached bitmaps.
 */
package com.priledor.style.picscollage;

import android.widget.RemoteViews;

public interface RemoteViewsProvider {
    RemoteViews getRemoteViews();

    void clearBitmapCache();
}
