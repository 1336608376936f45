/*
 * Holds the resource ids that createLayoutView uses to inflate and fill a layout.
 */
package com.priledor.style.picscollage;

public final class NativeViewIds {
    int layout;
    int container;
    int closeButton;
    int title;
    int subtitle;
}
