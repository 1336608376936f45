/*
 * Abstract contract for a filter group that overlays a bitmap at given corner coordinates, with
 * settable opacity and ratio.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;

public abstract class FilterBase extends FilterGroup2 {

	public abstract void setImage(Bitmap bitmap);

	public abstract void setCoordinates(float[] points);

	public abstract void setOpacity(float frac);

	public abstract void setRatio(float ratio);

	public abstract float[] getCoordinates();
}
