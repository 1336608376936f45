package com.priledor.style.picscollage;

/** Resource ids under another name, as its callers use them; each equals R's. */
public final class FrameworkR {
    public static final class IdRes {
        public static final int button_continue = R.id.button_continue;
        public static final int tv_message = R.id.tv_message;
    }

    public static final class LayoutRes {
        public static final int gdpr_consent_alert = R.layout.gdpr_consent_alert;
    }

    public static final class StringRes {
        public static final int gdpr_alert_content_agree = R.string.gdpr_alert_content_agree;
        public static final int gdpr_alert_content_continue = R.string.gdpr_alert_content_continue;
        public static final int gdpr_alert_title = R.string.gdpr_alert_title;
    }
}
