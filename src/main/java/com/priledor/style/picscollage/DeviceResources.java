package com.priledor.style.picscollage;

/** Resource ids under another name, as its callers use them; each equals R's. */
public final class DeviceResources {
    public static final class DrawableIds {
        public static final int ic_launcher = R.drawable.ic_launcher;
    }

    public static final class StringIds {
        public static final int app_name = R.string.app_name;
        public static final int sync_account_type = R.string.sync_account_type;
    }
}
