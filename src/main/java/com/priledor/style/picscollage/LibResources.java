package com.priledor.style.picscollage;

/** Resource ids under another name, as its callers use them; each equals R's. */
public final class LibResources {
    public static final class drawable {
        public static final int acb_native_interstitial_closebutton = R.drawable.acb_native_interstitial_closebutton;
        public static final int acb_native_interstitial_closebutton_gray = R.drawable.acb_native_interstitial_closebutton_gray;
        public static final int acb_native_interstitial_closebutton_translucent = R.drawable.acb_native_interstitial_closebutton_translucent;
        public static final int lib_adcorner_lefttop = R.drawable.lib_adcorner_lefttop;
    }

    public static final class id {
        public static final int action = R.id.action;
        public static final int ad_action = R.id.ad_action;
        public static final int ad_arrow = R.id.ad_arrow;
        public static final int ad_body = R.id.ad_body;
        public static final int ad_choice = R.id.ad_choice;
        public static final int ad_subtitle = R.id.ad_subtitle;
        public static final int ad_title = R.id.ad_title;
        public static final int choice = R.id.choice;
        public static final int close_btn = R.id.close_btn;
        public static final int custom_subtitle = R.id.custom_subtitle;
        public static final int custom_title = R.id.custom_title;
        public static final int icon = R.id.icon;
        public static final int primary_view = R.id.primary_view;
        public static final int reviews = R.id.reviews;
        public static final int root_view = R.id.root_view;
        public static final int subtitle = R.id.subtitle;
        public static final int title = R.id.title;
    }

    public static final class layout {
        public static final int acb_express_interstitial_effect_1 = R.layout.acb_express_interstitial_effect_1;
        public static final int acb_express_interstitial_effect_2 = R.layout.acb_express_interstitial_effect_2;
        public static final int acb_native_interstitial_effect_4 = R.layout.acb_native_interstitial_effect_4;
        public static final int acb_native_interstitial_effect_4_content = R.layout.acb_native_interstitial_effect_4_content;
        public static final int acb_native_interstitial_effect_5 = R.layout.acb_native_interstitial_effect_5;
        public static final int acb_native_interstitial_effect_5_content = R.layout.acb_native_interstitial_effect_5_content;
        public static final int acb_native_interstitial_effect_6 = R.layout.acb_native_interstitial_effect_6;
        public static final int acb_native_interstitial_effect_6_content = R.layout.acb_native_interstitial_effect_6_content;
        public static final int acb_native_interstitial_effect_7 = R.layout.acb_native_interstitial_effect_7;
        public static final int acb_native_interstitial_effect_7_content = R.layout.acb_native_interstitial_effect_7_content;
        public static final int acb_native_interstitial_effect_land = R.layout.acb_native_interstitial_effect_land;
        public static final int acb_native_interstitial_effect_land_content = R.layout.acb_native_interstitial_effect_land_content;
        public static final int activity_native_full_ads = R.layout.activity_native_full_ads;
        public static final int native_full_ad = R.layout.native_full_ad;
    }
}
