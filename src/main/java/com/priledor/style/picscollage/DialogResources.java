package com.priledor.style.picscollage;

/** Resource ids under another name, as its callers use them; each equals R's. */
public final class DialogResources {
    public static final class attr {
        public static final int colorControlNormal = R.attr.colorControlNormal;
    }

    public static final class drawable {
        public static final int abc_btn_radio_material = R.drawable.abc_btn_radio_material;
    }

    public static final class id {
        public static final int md_control = R.id.md_control;
        public static final int md_title = R.id.md_title;
    }
}
