/*
 * Screen-scale and drawable helpers: getScaleRatio sizes against a reference width, and
 * renderDrawable draws a resource into a new bitmap of the given size.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class ResourceUtils {

  /**
   * Calculates the scale ratio.
   *
   * @param context the Context.
   * @return scale ratio.
   */
  public static float getScaleRatio(Context context) {
    // Reference width is 1080 when floored density is 3, else 720; for example 1080 px at density
    // 3.0 gives 1080 * 3.0 / 1080 = 3.0.
    int width = (Math.floor(context.getResources().getDisplayMetrics().density) == 3) ?
        1080 : 720;
    return context.getResources().getDisplayMetrics().widthPixels *
        context.getResources().getDisplayMetrics().density / width;
  }

  public static Bitmap renderDrawable(Context context, int drawableId, int width, int height) {
    Drawable drawable = context.getResources().getDrawable(drawableId);
    // The drawable is stretched to fill the whole bitmap, 4444 format.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
    drawable.setBounds(0, 0, width, height);
    drawable.draw(new Canvas(bitmap));
    return bitmap;
  }
}
