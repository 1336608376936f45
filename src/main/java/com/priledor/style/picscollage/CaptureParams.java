package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * What a screenshot save needs and gives back: the captured image, the sizes of the preview it
 * came from, the runnable to call once saved, and the saved file's Uri (null until saved).
 */
public final class CaptureParams {
    public Context context;
    public Bitmap image;
    public int iconSize;
    public Runnable finisher;
    public int previewWidth;
    public int previewHeight;
    public Uri imageUri;
}
