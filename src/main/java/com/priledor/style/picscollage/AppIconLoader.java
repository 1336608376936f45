package com.priledor.style.picscollage;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Installed apps' icons, and the small helpers the app lists share: the battery share text, a
 * random pick of list positions, the icon URL check and whether usage may be logged.
 */
public final class AppIconLoader {

    /** The app's icon, or null when the package is not installed. */
    public static Drawable getAppIcon(String packageName) {
        try {
            return AppContext.getContext().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Drawable loadIcon(String packageName) {
        return getAppIcon(packageName);
    }

    /** The system's default app icon, drawn into a new bitmap. */
    public static Bitmap getDefaultIcon() {
        Drawable icon = AppContext.getContext().getPackageManager().getDefaultActivityIcon();
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A share in percent with one decimal, e.g. 12.345 gives "12.3". */
    public static String formatPercent(double percent) {
        return String.format(Locale.US, "%.1f", percent);
    }

    /**
     * Up to count distinct positions out of 0..total-1, in random order; null when there are none
     * to pick from.
     */
    public static int[] randomIndices(int total, int count) {
        if (total <= 0 || count <= 0) {
            return null;
        }
        List<Integer> positions = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            positions.add(i);
        }
        Collections.shuffle(positions);
        int[] picked = new int[Math.min(total, count)];
        for (int i = 0; i < picked.length; i++) {
            picked[i] = positions.get(i);
        }
        return picked;
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /** Usage is logged unless the user falls under GDPR and has not accepted. */
    public static boolean isLoggingEnabled() {
        return !GdprManager.isGdprUser() || GdprManager.getConsentState() == GdprManager.ConsentState.ACCEPTED;
    }
}
