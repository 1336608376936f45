package com.priledor.style.picscollage;

/**
 * Darkens the frame towards its corners. The adjust panel sets it from its slider (0 to 100); the
 * camera sets a fixed strength from 0 (none) to 1.
 */
public final class VignetteGPUFilter extends FilterFactory.AdjustableFilter {

    public VignetteGPUFilter() {
        super(FilterFactory.VIGNETTE_SHADER, "strength", 0f, p -> p / 100f);
    }

    public void setStrength(float strength) {
        adjust(Math.round(strength * 100f));
    }
}
