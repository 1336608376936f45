/*
 * Chains skin smoothing and then whitening, with one integer setting driving both.
 */
package com.priledor.style.picscollage;

public final class BeautyGroupFilter extends FilterGroup {
    private WhitenFilter whitenFilter;
    private SkinSmoothFilter skinSmoothFilter;

    public BeautyGroupFilter() {
        this.skinSmoothFilter = new SkinSmoothFilter();
        addFilter(this.skinSmoothFilter);
        this.whitenFilter = new WhitenFilter(0.0f);
        addFilter(this.whitenFilter);
    }

    /**
     * Scales one count into both filters, e.g. 3 gives smoothing 0.6 and whiten level 0.2.
     */
    public final void setIntensity(int count) {
        this.skinSmoothFilter.setIntensity(((float) count) / 5.0f);
        this.whitenFilter.setWhitenLevel(((float) count) / 15.0f);
    }
}
