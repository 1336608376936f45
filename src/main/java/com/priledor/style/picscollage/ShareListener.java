/*
 * Callbacks around a share: start, then the bitmaps with layout id, thumbnail paths and view, then
 * finish.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

public interface ShareListener {
    void onStart();
    void onShare(List<Bitmap> bitmap, String layoutId, List<String> thumbnailPaths, View shareView);
    void onFinish();
}
