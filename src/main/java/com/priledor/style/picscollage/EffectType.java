package com.priledor.style.picscollage;

/**
 * How a brush colour is blended into the photo (BrushImageView.createEffect). The lipstick and
 * hair dye configs name them Hair, Darken, Hue, Lighten, Luminosity, SoftLight, ColorBurn,
 * Multiply, Color, Overlay and, for anything else, Normal.
 */
public final class EffectType {
    /** Grey the photo, then tint it: hair dye. */
    public static final int GRAY_TINT = 0;
    public static final int MULTIPLY = 1;
    /** Brightens like light through both layers ("Luminosity" in the configs). */
    public static final int SCREEN = 2;
    public static final int OVERLAY = 3;
    public static final int LIGHTEN = 4;
    /** The colour laid over the photo's shading ("Color" in the configs). */
    public static final int TINT = 5;
    public static final int COLOR_BURN = 6;
    /** "SoftLight" in the configs. */
    public static final int SOFT_BLEND = 7;
    public static final int DARKEN = 8;
    public static final int HUE = 9;
    /** The colour drawn over the photo by its alpha ("Normal"). */
    public static final int ALPHA_OVER = 10;

    private EffectType() {
    }
}
