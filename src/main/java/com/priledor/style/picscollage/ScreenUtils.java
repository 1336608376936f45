package com.priledor.style.picscollage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {
  private static final String TAG = "akz";
  private static float cachedDensity;

  private static int cachedScreenWidth;

  /**
   * Converts dp to px.
   *
   * @param dp Dp to be converted.
   * @return Converted px.
   */
  public static int dpToPx(float dp) {
    // Density is densityDpi / 160, computed once and then cached. For example, 480 dpi gives 3.0,
    // so 10 dp becomes 30 px. Later display changes are not picked up.
    float density = cachedDensity > 0
        ? cachedDensity
        : (cachedDensity =
            AppContext.getContext().getResources().getDisplayMetrics().densityDpi / 160f);
    return Math.round(dp * density);
  }

  /**
   * Returns width of screen.
   *
   * @param context Context used to query the default display.
   * @return Int Screen width.
   */
  public static int getScreenWidth(Context context) {
    // A null context gets 1080 without touching the cache.
    if (context == null) {
      return 1080; // fallback screen width
    }
    // The first width measured is kept for the life of the process, so later width changes are not
    // reflected.
    if (cachedScreenWidth > 0) {
      return cachedScreenWidth;
    }
    DisplayMetrics dm = new DisplayMetrics();

    WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (m != null) {
      Display d = m.getDefaultDisplay();
      if (d != null) {
        d.getMetrics(dm);
      } else {
        // The 1080 fallback is cached like a real measurement.
        dm.widthPixels = 1080;
      }
    } else {
      dm.widthPixels = 1080;
    }
    cachedScreenWidth = dm.widthPixels;
    return cachedScreenWidth;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public static boolean isRtl() {

    Resources res = AppContext.getContext().getResources();
    // Layout direction is only queried from API 17 on; earlier versions always report
    // left-to-right.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return false;
    }
    return res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
  }

  /**
   * Gets the height of the status bar.
   *
   * @param context context used for the calculation
   * @return the height of the status bar in pixels
   */
  static public int getStatusBarHeight(Context context) {
    int statusBarHeight = 0;
    // getIdentifier returns 0 when the resource is absent; the height is then 0.
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
    }

    return statusBarHeight;
  }

}
