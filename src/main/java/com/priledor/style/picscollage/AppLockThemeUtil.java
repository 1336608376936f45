/*
 * Static helpers for the lock-screen theme setting: reading and writing the selected theme package
 * in a named settings store with a default, resetting a theme that is no longer available,
 * deciding whether new themes should be flagged, sizing background decodes, and building Resources
 * for a theme stored as a file on external storage. AppLockTheme and AppLockThemeManager use them
 * to pick the package and Resources they read from.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

public final class AppLockThemeUtil {
    private static final String LOG_TAG = "AppLockThemeUtil";

    public static final String PREF_FILE_APP_LOCK_THEME = "optimizer_app_lock_theme";
    public static final String PREF_KEY_APP_LOCK_THEME_PACKAGE_NAME = "PREF_KEY_APP_LOCK_THEME_PACKAGE_NAME";
    /**
     * Two counts compared by getThemeChangeState; a larger value under the LOCAL_COUNT key is
     * copied into the COUNT key.
     */
    private static final String PREF_KEY_APP_LOCK_THEME_COUNT = "PREF_KEY_APP_LOCK_THEME_COUNT";
    private static final String PREF_KEY_APP_LOCK_THEME_LOCAL_COUNT = "PREF_KEY_APP_LOCK_THEME_LOCAL_COUNT";
    public static final String PREF_KEY_TIME_REMOTE_CONFIG_CHANGED = "PREF_KEY_TIME_REMOTE_CONFIG_CHANGED";
    public static final String PREF_KEY_TIME_INTO_THEME_PAGE = "PREF_KEY_TIME_INTO_THEME_PAGE";
    public static final String NOTIFICATION_NAME_THEME_RESOURCE_CHANGED = "NOTIFICATION_NAME_THEME_RESOURCE_CHANGED";

    /**
     * Returns DEFAULT_APP_LOCK_THEME when nothing has been stored.
     */
    public static String getAppLockThemePackageName() {
        return SettingsStore.createWithName(AppContext.getContext(), PREF_FILE_APP_LOCK_THEME)
                .getStringOrDefault(PREF_KEY_APP_LOCK_THEME_PACKAGE_NAME, DEFAULT_APP_LOCK_THEME);
    }

    /**
     * Null or empty names are stored as the default, so this method never stores an empty name.
     */
    public static void setAppLockThemePackageName(String themePackageName) {
        String packageName;
        if (TextUtils.isEmpty(themePackageName)) {
            packageName = DEFAULT_APP_LOCK_THEME;
        } else {
            packageName = themePackageName;
        }
        SettingsStore.createWithName(AppContext.getContext(), PREF_FILE_APP_LOCK_THEME).commitString(
                PREF_KEY_APP_LOCK_THEME_PACKAGE_NAME, packageName);
    }

    /**
     * Returns true when the selected theme is, or has just been reset to, the default; false when
     * a non-default theme is still installed.
     */
    public static boolean checkAndResetTheme() {
        final String appLockThemePackageName = AppLockThemeUtil.getAppLockThemePackageName();
        if (TextUtils.equals(DEFAULT_APP_LOCK_THEME, appLockThemePackageName)) {
            return true;
        }

        if (isThemePackageInstalled(appLockThemePackageName)) {
            return false;
        } else {
            AppLockThemeUtil.setAppLockThemePackageName(AppLockThemeUtil.DEFAULT_APP_LOCK_THEME);
            return true;
        }
    }


    private static final String DEFAULT_APP_LOCK_THEME = "com.tormerio.keyboardutils";

    /**
     * Only names containing the theme prefix qualify, so the default package gives false. The
     * emoji theme counts as installed when its file on external storage loads, even with no such
     * package; any other theme must be known to PackageManager.
     */
    public static boolean isThemePackageInstalled(String themePackageName) {
        if (TextUtils.isEmpty(themePackageName)) {
            return false;
        } else {
            if (!themePackageName.contains("com.oneapp.max.applock.theme.")) {
                return false;
            }

            if (themePackageName.equals("com.oneapp.max.applock.theme.emoji")) {
                Resources emojiThemeResources = AppLockThemeUtil.getExternalThemeResources(
                        "com.oneapp.max.applock.theme.emoji");
                if (emojiThemeResources != null) {
                    return true;
                }
            }

            try {
                AppContext.getContext().getPackageManager().getPackageInfo(themePackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }

    /**
     * Returns 1 when the count under the LOCAL_COUNT key exceeds the one under the COUNT key,
     * copying it over and stamping the time. For example 5 against 3 stores 5 and returns 1; a
     * later call with equal counts returns 2 while the time under the theme-page key is earlier
     * than that stamp, and 0 once it is not.
     */
    public static int getThemeChangeState() {
        int remoteThemeCount = SettingsStore.createWithName(AppContext.getContext(), AppLockThemeUtil.PREF_FILE_APP_LOCK_THEME)
                .getIntOrDefault(PREF_KEY_APP_LOCK_THEME_LOCAL_COUNT, 0);
        int localThemeCount = SettingsStore.createWithName(AppContext.getContext(), AppLockThemeUtil.PREF_FILE_APP_LOCK_THEME)
                .getIntOrDefault(PREF_KEY_APP_LOCK_THEME_COUNT, 0);
        if (remoteThemeCount > localThemeCount) {
            SettingsStore.createWithName(AppContext.getContext(), AppLockThemeUtil.PREF_FILE_APP_LOCK_THEME)
                    .commitInt(PREF_KEY_APP_LOCK_THEME_COUNT, remoteThemeCount);
            long currentTime = System.currentTimeMillis();
            SettingsStore.createWithName(AppContext.getContext(), AppLockThemeUtil.PREF_FILE_APP_LOCK_THEME)
                    .commitLong(PREF_KEY_TIME_REMOTE_CONFIG_CHANGED, currentTime);
            return 1;
        }
        long timeIntoThemePage = SettingsStore.createWithName(AppContext.getContext(), AppLockThemeUtil.PREF_FILE_APP_LOCK_THEME)
                .getLongOrZero(PREF_KEY_TIME_INTO_THEME_PAGE);
        long timeThemeChanged = SettingsStore.createWithName(AppContext.getContext(), AppLockThemeUtil.PREF_FILE_APP_LOCK_THEME)
                .getLongOrZero(PREF_KEY_TIME_REMOTE_CONFIG_CHANGED);
        if (timeIntoThemePage < timeThemeChanged) {
            return 2;
        }
        return 0;
    }

    /**
     * Doubles the factor while half the image divided by it still exceeds the target in both
     * dimensions. For a 4320x7680 image and a 1080x1920 target the halves are 2160 and 3840, both
     * above target at 1, so the factor becomes 2; at 2 the height gives 1920, not above 1920, so 2
     * is returned. An image within the target in either dimension keeps 1.
     */
    public static int calculateInSampleSize2(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        Logger.log(LOG_TAG, "calculateInSampleSize() reqWidth is " + reqHeight + "___ reqHeight is " + reqHeight
                + " __screen height is " + height + " ____ width is " + width);
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfWidth = width / 2;
            final int halfHeight = height / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        Logger.log(LOG_TAG, "calculateInSampleSize() inSampleSize is " + inSampleSize);
        return inSampleSize;
    }

    /**
     * Returns the part after the theme prefix; a name without the prefix comes back whole, and an
     * empty name gives an empty string.
     */
    public static String getThemeNameFromPackage(String packageName) {
        String[] split = packageName.split("com.oneapp.max.applock.theme.");
        return split[split.length - 1];
    }

    /**
     * Builds Resources from a .theme file under the app's data folder on external storage, named
     * after the part of packageName past the prefix, so packageName must be at least as long as
     * the prefix or substring throws. Returns null when the file is missing or loading fails,
     * which callers read as theme absent.
     */
    public static Resources getExternalThemeResources(String packageName) {
        String packageNameStandard = "com.oneapp.max.applock.theme.";
        String themeName = packageName.substring(packageNameStandard.length());
        String themeManifestName = themeName + ".theme";

        Context context = AppContext.getContext();
        String themeFilePathAbsolute = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator
                + "Android" + File.separator + "data"
                + File.separator + context.getPackageName()
                + File.separator + "AppLockThemesResource"
                + File.separator + themeManifestName;
        File themeFile = new File(themeFilePathAbsolute);
        Resources resources = null;
        if (themeFile.exists()) {
            try {
                // AssetManager's constructor and addAssetPath are not public API, so both are
                // reached through reflection, and the file is added as an asset path.
                AssetManager assetManager = AssetManager.class.newInstance();
                Method addAssetPathMethod = assetManager.getClass().getMethod("addAssetPath",
                        String.class);
                addAssetPathMethod.invoke(assetManager, themeFilePathAbsolute);
                // Reusing the app's display metrics and configuration makes density and locale
                // qualifiers in the theme file resolve as they do for the app.
                Resources superRes = context.getResources();
                resources = new Resources(assetManager, superRes.getDisplayMetrics(),
                        superRes.getConfiguration());
                Logger.log(LOG_TAG, "Theme " + themeManifestName + " resource created");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.log(LOG_TAG, "Theme " + themeManifestName + " is not exits in sdCard");
        }
        return resources;
    }
}
