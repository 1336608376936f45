/*
 * Holds fixed integer IDs for ad views as constants in the nested Ids class. Each value equals the
 * same-named entry in AdResources.ViewIds, so a change must be made in both places.
 */
package com.priledor.style.picscollage;

public final class AdResourceIds {

    public static final class Ids {

        public static final int ia_ad_content = 2131428683;
        public static final int inneractive_webview_mraid = 2131428791;
        public static final int inneractive_webview_vast_vpaid = 2131428793;
        public static final int ia_iv_close_button = 2131428689;
        public static final int inneractive_webview_vast_endcard = 2131428792;
        public static final int inneractive_webview_internal_browser = 2131428790;
        public static final int inneractive_vast_endcard_static = 2131428789;
    }
}
