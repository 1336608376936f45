/*
 * Supplies a layout resource id and reports whether a bubble was shown.
 */
package com.priledor.style.picscollage;

public interface ToggleLayout {
    int getLayoutId();
    boolean isBubbleShown();
}
