/*
 * Groups ad-related resource IDs by resource kind in nested constant classes: raw files, strings,
 * layouts, colors and views. Only raw refers to the generated R class. The other classes hold
 * literal numbers, so nothing at build time ties them to the resources they name, and they must be
 * updated by hand if those IDs change. Some names recur across classes with different numbers,
 * because the same name is used for different resource kinds.
 */
package com.priledor.style.picscollage;

public final class AdResources {
    /**
     * The ad SDK's own files: its start-up settings (app), the bundled ad config and its version.
     */
    public static final class raw {
        public static final int app = R.raw.app;
        public static final int adconfig = R.raw.adconfig;
        public static final int version = R.raw.version;
    }

    /**
     * String IDs for texts shown by the video ad; like every class here except raw, the values are
     * literals, not R references.
     */
    public static final class StringIds {
        public static final int ia_video_replay_text = 2131952799;
        public static final int ia_default_video_cta_text = 2131952796;
        public static final int ia_video_skip_text = 2131952800;
        public static final int ia_video_before_skip_format = 2131952798;
        public static final int ia_str_video_error = 2131952797;
    }

    /**
     * Layout IDs; ia_error_overlay and ia_buffering_overlay here differ from the same names in
     * ViewIds, which identify views rather than layouts, so the two must not be mixed up.
     */
    public static final class LayoutIds {
        public static final int ia_default_video_end_card = 2131624320;
        public static final int ia_error_overlay = 2131624321;
        public static final int ia_buffering_overlay = 2131624319;
        public static final int ia_fullscreen_activity = 2131624322;
        public static final int ia_video_view = 2131624323;
    }

    /**
     * Color IDs; ia_video_progressbar also appears in ViewIds with a different number, so the
     * enclosing class decides which resource kind is meant.
     */
    public static final class ColorIds {
        public static final int ia_endcard_background = 2131100000;
        public static final int ia_overlay_bg_color = 2131100004;
        public static final int ia_overlay_stroke_color = 2131100005;
        public static final int ia_video_progressbar = 2131100012;
        public static final int ia_video_overlay_text_background = 2131100009;
        public static final int ia_video_overlay_text_shadow = 2131100011;
        public static final int ia_fullscreen_background = 2131100002;
        public static final int ia_video_background_color = 2131100006;
        public static final int ia_endcard_gray = 2131100001;
        public static final int ia_video_transparent_overlay = 2131100014;
        public static final int ia_video_overlay_text_background_pressed = 2131100010;
        public static final int ia_mraid_expanded_dimmed_bk = 2131100003;
        public static final int ia_video_progressbar_background = 2131100013;
        public static final int ia_video_overlay_stroke = 2131100007;
        public static final int ia_video_overlay_text = 2131100008;
    }

    /**
     * View IDs; the seven entries shared with AdResourceIds.Ids carry identical numbers there, so
     * edits to either list must be copied to the other.
     */
    public static final class ViewIds {
        public static final int ia_b_end_card_call_to_action = 2131428684;
        public static final int inneractive_webview_mraid = 2131428791;
        public static final int ia_iv_last_frame = 2131428692;
        public static final int ia_iv_expand_collapse_button = 2131428691;
        public static final int inneractive_webview_vast_vpaid = 2131428793;
        public static final int ia_paused_video_overlay = 2131428695;
        public static final int ia_tv_call_to_action = 2131428697;
        public static final int ia_error_overlay = 2131428688;
        public static final int inneractive_webview_internal_browser = 2131428790;
        public static final int ia_tv_skip = 2131428699;
        public static final int ia_tv_remaining_time = 2131428698;
        public static final int ia_video_progressbar = 2131428700;
        public static final int ia_default_endcard_video_overlay = 2131428686;
        public static final int ia_iv_play_button = 2131428694;
        public static final int ia_texture_view_host = 2131428696;
        public static final int ia_ad_content = 2131428683;
        public static final int ia_buffering_overlay = 2131428685;
        public static final int inneractive_webview_vast_endcard = 2131428792;
        public static final int ia_iv_mute_button = 2131428693;
        public static final int inneractive_vast_endcard_static = 2131428789;
        public static final int ia_iv_close_button = 2131428689;
        public static final int ia_iv_end_card_play_button = 2131428690;
        public static final int ia_endcard_video_overlay = 2131428687;
    }
}
