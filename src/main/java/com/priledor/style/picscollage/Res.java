package com.priledor.style.picscollage;

/** Resource ids under another name, as its callers use them; each equals R's. */
public final class Res {
    public static final class DrawableRes {
        public static final int category_action = R.drawable.category_action;
        public static final int category_arcade = R.drawable.category_arcade;
        public static final int category_casual = R.drawable.category_casual;
        public static final int category_sports = R.drawable.category_sports;
    }

    public static final class LayoutRes {
        public static final int h5game_shorcut_tip_alert = R.layout.h5game_shorcut_tip_alert;
    }

    public static final class StringRes {
        public static final int action = R.string.action;
        public static final int arcade = R.string.arcade;
        public static final int casual = R.string.casual;
        public static final int h5game_create_shortcut_tip_alert_title = R.string.h5game_create_shortcut_tip_alert_title;
        public static final int sports = R.string.sports;
    }

    public static final class StyleRes {
        public static final int AppCompactLightDialogStyle = R.style.AppCompactLightDialogStyle;
    }

    public static final class ViewIds {
        public static final int close_btn = R.id.close_btn;
        public static final int confirm_btn = R.id.confirm_btn;
        public static final int game_thumbnail = R.id.game_thumbnail;
        public static final int title = R.id.title;
    }
}
