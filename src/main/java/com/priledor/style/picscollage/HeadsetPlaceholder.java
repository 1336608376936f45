package com.priledor.style.picscollage;

/**
 * Adds nothing to BasePlaceholder; it serves only as a distinct type.
 */
public class HeadsetPlaceholder extends BasePlaceholder {
}
