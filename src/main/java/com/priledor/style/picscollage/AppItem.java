/*
 * Holds one app row's package name, title, running flag and battery percentage, plus an icon
 * looked up from the package name when it is non-null.
 */
package com.priledor.style.picscollage;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public final class AppItem implements Serializable {
    public Drawable icon = null;
    String title;
    String packageName;
    boolean running;
    double batteryPercent;

    public AppItem (String str) {
        packageName = str;
        icon = packageName != null ? AppIconLoader.getAppIcon(packageName) : null;
    }
}
