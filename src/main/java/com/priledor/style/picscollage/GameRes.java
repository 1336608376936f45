package com.priledor.style.picscollage;

/** Resource ids under another name, as its callers use them; each equals R's. */
public final class GameRes {
    public static final class AnimRes {
        public static final int gamelib_alpha_in = R.anim.gamelib_alpha_in;
        public static final int gamelib_alpha_out = R.anim.gamelib_alpha_out;
    }

    public static final class DimenRes {
        public static final int tool_bar_elevation = R.dimen.tool_bar_elevation;
    }

    public static final class LayoutRes {
        public static final int gamelib_activity_no_network = R.layout.gamelib_activity_no_network;
    }

    public static final class StringRes {
        public static final int gamelib_unavailable_network = R.string.gamelib_unavailable_network;
        public static final int setting_device_not_support_message = R.string.setting_device_not_support_message;
    }

    public static final class StyleRes {
        public static final int ToolbarTextStyle = R.style.ToolbarTextStyle;
    }

    public static final class ViewIds {
        public static final int action_bar = R.id.action_bar;
        public static final int no_network_root_view = R.id.no_network_root_view;
    }
}
