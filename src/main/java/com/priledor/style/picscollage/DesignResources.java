package com.priledor.style.picscollage;

/** Resource ids under another name, as its callers use them; each equals R's. */
public final class DesignResources {
    public static final class color {
        public static final int design_fab_shadow_end_color = R.color.design_fab_shadow_end_color;
        public static final int design_fab_shadow_mid_color = R.color.design_fab_shadow_mid_color;
        public static final int design_fab_shadow_start_color = R.color.design_fab_shadow_start_color;
    }
}
