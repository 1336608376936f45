package com.priledor.style.picscollage;

/** Resource ids under another name, as its callers use them; each equals R's. */
public final class StyleResources {
    public static final class Styleables {
        public static final int[] CameraImageButton = R.styleable.CameraImageButton;
        public static final int[] CameraMenuBtnBaseView = R.styleable.CameraMenuBtnBaseView;
        public static final int[] EditMenuBaseView = R.styleable.EditMenuBaseView;
        public static final int[] MaterialDesignTextView = R.styleable.MaterialDesignTextView;
        public static final int[] NewMarkImageView = R.styleable.NewMarkImageView;
        public static final int[] NewMarkTextView = R.styleable.NewMarkTextView;
        public static final int[] RoundedCornerLayout = R.styleable.RoundedCornerLayout;
        public static final int[] ShutterButton = R.styleable.ShutterButton;
        public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
    }
}
