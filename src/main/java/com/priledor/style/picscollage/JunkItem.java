package com.priledor.style.picscollage;

/**
 * One junk entry of a kind (system cache, app cache, residual, ad, APK or memory), as the junk
 * list shows it. New entries start selected.
 */
public abstract class JunkItem {

    public boolean selected = true;

    public abstract String getPackageName();

    public abstract String getAppName();

    public abstract long getSize();

    public abstract String getType();
}
