/*
 * Loads an installed app's icon by package name through the PackageManager and returns null for an
 * empty name or on failure. On Android 8.0 and later, an adaptive icon is turned into a
 * BitmapDrawable via DensityUtil.toBitmap.
 */
package com.priledor.style.picscollage;

import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

public final class AppIcons {
    public static Drawable getAppIcon(final String pn) {
        if (TextUtils.isEmpty(pn)) return null;
        Drawable result = null;
        try {
            result = AppContext.getContext().getPackageManager().getApplicationIcon(pn);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && result!=null && result instanceof AdaptiveIconDrawable) {
                result = new BitmapDrawable(null, DensityUtil.toBitmap(result));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } catch (Error e) {
            try {
                result = AppContext.getContext().getPackageManager().getApplicationIcon(pn);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && result!=null && result instanceof AdaptiveIconDrawable) {
                    result = new BitmapDrawable(null, DensityUtil.toBitmap(result));
                }
            } catch (Exception | Error ex) {
                result = null;
            }
        }
        return result;
    }
}
