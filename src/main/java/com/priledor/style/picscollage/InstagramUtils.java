/*
 * Reports whether Instagram is installed and whether remote config enables the Instagram challenge
 * entry, and uses that to choose which of two config branches supplies the Facebook URL.
 */
package com.priledor.style.picscollage;

public final class InstagramUtils {
    public static boolean isInstagramInstalled() {
        // Checks the cached package list first and falls back to a direct PackageManager lookup.
        if (InstalledPackages.getInstance().isInstalled("com.instagram.android")) {
            return true;
        }
        if (isPackageInstalled("com.instagram.android")) {
            return true;
        }
        return false;
    }

    private static boolean isPackageInstalled(String packagename) {
        try {
            AppContext.getContext().getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getFacebookUrl() {
        if (isInstagramEntryEnabled()) {
            // Both branches default to an empty string when unset.
            return ConfigManager.getString("", new String[]{"Application", "Home", "Challenge", "ChallengeInstagram", "facebookUrl"});
        }
        return ConfigManager.getString("", new String[]{"Application", "Home", "Challenge", "ChallengeNoInstagram", "facebookUrl"});
    }

    public static boolean isInstagramEntryEnabled() {
        // The install check runs only when the config flag, which defaults to false, is on.
        if (ConfigManager.getBoolean(false, new String[]{"Application", "Home", "Challenge", "InstagramEntry"})
                && isInstagramInstalled()) {
            return true;
        }
        return false;
    }
}
