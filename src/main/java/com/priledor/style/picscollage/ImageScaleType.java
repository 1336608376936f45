package com.priledor.style.picscollage;

/**
 * How a loaded image is decoded for its target view: as it is, subsampled, scaled to fit, or
 * scaled to exactly the target size.
 */
public enum ImageScaleType {
    DEFAULT,
    SAMPLED,
    SCALED,
    EXACTLY
}
