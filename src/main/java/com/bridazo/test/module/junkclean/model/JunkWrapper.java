/*
 * Base type for every junk entry that the clean screens list. It holds the selection flag, which
 * starts true, and the type tags each subclass returns from getType. Subclasses supply name, size
 * and details, and hashCode combines the type tag with the package name.
 */
package com.bridazo.test.module.junkclean.model;

import android.os.Parcelable;

public abstract class JunkWrapper implements Parcelable {
    protected boolean selected = true;
    public final static String APK_JUNK = "APK_JUNK";
    public final static String AD_JUNK = "AD_JUNK";
    public final static String APP_JUNK = "APP_JUNK";
    public final static String SYSTEM_JUNK = "SYSTEM_JUNK";
    public final static String MEMORY_JUNK = "MEMORY_JUNK";

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public abstract String getType();

    public abstract String getDetails();

    public abstract String getPackageName();

    public abstract String getDisplayName();

    public abstract long getSize();

    @Override
    public int hashCode() {
        // For example, "APP_JUNK" plus "com.example" is hashed as one string, so the same package
        // under two different types gives different hashes.
        return (getType() + getPackageName()).hashCode();
    }
}
