/*
 * Declares the opacity setter shared by these filter groups and an isEnabled flag that stays false
 * unless a subclass overrides it.
 */
package com.priledor.style.picscollage;

public abstract class FilterGroup2 extends FilterGroup {

    public abstract void setOpacity(float f);

    public boolean isEnabled() {
        return false;
    }

}
