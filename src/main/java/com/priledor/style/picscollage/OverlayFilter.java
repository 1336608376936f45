package com.priledor.style.picscollage;

import android.graphics.Bitmap;

/**
 * A group that lays an image over the frame: the image, its corners on the frame (four x,y pairs
 * from 0 to 1), its opacity (ratio) and how strongly it blends in (intensity).
 */
public abstract class OverlayFilter extends FilterGroup {

    public abstract void setImage(Bitmap bitmap);

    public abstract void setRatio(float ratio);

    public abstract void setCoordinates(float[] coordinates);

    public abstract float[] getCoordinates();

    public abstract void setIntensity(float intensity);
}
