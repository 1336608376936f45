package com.priledor.style.picscollage;

/** Resource ids under another name, as its callers use them; each equals R's. */
public final class PercentResources {
    public static final class Styleable {
        public static final int[] PercentLayout_Layout = R.styleable.PercentLayout_Layout;
        public static final int PercentLayout_Layout_layout_aspectRatio = R.styleable.PercentLayout_Layout_layout_aspectRatio;
        public static final int PercentLayout_Layout_layout_heightPercent = R.styleable.PercentLayout_Layout_layout_heightPercent;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = R.styleable.PercentLayout_Layout_layout_marginBottomPercent;
        public static final int PercentLayout_Layout_layout_marginEndPercent = R.styleable.PercentLayout_Layout_layout_marginEndPercent;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = R.styleable.PercentLayout_Layout_layout_marginLeftPercent;
        public static final int PercentLayout_Layout_layout_marginPercent = R.styleable.PercentLayout_Layout_layout_marginPercent;
        public static final int PercentLayout_Layout_layout_marginRightPercent = R.styleable.PercentLayout_Layout_layout_marginRightPercent;
        public static final int PercentLayout_Layout_layout_marginStartPercent = R.styleable.PercentLayout_Layout_layout_marginStartPercent;
        public static final int PercentLayout_Layout_layout_marginTopPercent = R.styleable.PercentLayout_Layout_layout_marginTopPercent;
        public static final int PercentLayout_Layout_layout_widthPercent = R.styleable.PercentLayout_Layout_layout_widthPercent;
    }
}
