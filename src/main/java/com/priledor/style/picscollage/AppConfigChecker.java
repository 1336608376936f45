package com.priledor.style.picscollage;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

public final class AppConfigChecker {

    /**
     * Resource checks run only while debugging and fail fast with AssertionError. keepAlive runs
     * in every case.
     */
    public static void verifyConfiguration() {
        if (Logger.isDebugging()) {
            String PACKAGE_PLACEHOLDER = AppContext.getContext().getString(DeviceResources.StringIds.app_name);
            Logger.debug("libDevice", "appName:" + PACKAGE_PLACEHOLDER);

            // An app_name still equal to this literal counts as not set by the app.
            if (TextUtils.equals(PACKAGE_PLACEHOLDER, "1234567890")) {
                throw new AssertionError("PermanentService need app_name in string.xml");
            }

            if (PermanentUtils.proxyGuardByAccountSync) {
                String accountType = AppContext.getContext().getString(DeviceResources.StringIds.sync_account_type);
                Logger.debug("libDevice", "accountType:" + accountType);

                // sync_account_type must contain the app's package name.
                if (TextUtils.equals(PACKAGE_PLACEHOLDER, "1234567890") ||
                        !accountType.contains(AppContext.getContext().getPackageName())) {
                    throw new AssertionError("PermanentService need sync_account_type " +
                            "in string.xml, sync_account_type must contains " +
                            "'" + AppContext.getContext().getPackageName() + "'");
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the bounds are decoded, so the size is read without loading pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(AppContext.getContext().getResources(), DeviceResources.DrawableIds.ic_launcher, options);
                Logger.debug("libDevice", "options.outHeight:" +options.outHeight + " options.outWidth :" + options.outWidth);

                // An icon 1 pixel wide or high counts as missing.
                if (options.outHeight == 1 || options.outWidth == 1) {
                    throw new AssertionError("PermanentService need ic_launcher.png in mipmap");
                }
            }
        }
        PermanentUtils.keepAlive();
    }
}
