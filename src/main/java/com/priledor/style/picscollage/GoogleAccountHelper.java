package com.priledor.style.picscollage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device's Google account (used to confirm the owner when the app lock password is forgotten),
 * plus the small device and config helpers the app lock screens share.
 */
public final class GoogleAccountHelper {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAccountHelper() {
    }

    /** The first Google account on the device, or null. */
    public static Account getAccount() {
        try {
            Account[] accounts = AccountManager.get(AppContext.getContext()).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            return accounts.length > 0 ? accounts[0] : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static Account getGoogleAccount() {
        return getAccount();
    }

    public static String getAccountName() {
        Account account = getAccount();
        return account == null ? null : account.name;
    }

    public static int dpToPx(int dp) {
        return DensityUtils.dpToPx(dp);
    }

    /** True when the phone is ringing or in a call. */
    public static boolean isInCall() {
        TelephonyManager tm = (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /** True in landscape when the screen is at most twice as wide as it is high. */
    public static boolean isFullHeightLandscape() {
        Context context = AppContext.getContext();
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return false;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels <= dm.heightPixels * 2;
    }

    /** The most frequent opaque colour of the bitmap, counted on a coarse grid of colours. */
    public static int getDominantColor(Bitmap bitmap) {
        Map<Integer, Integer> counts = new java.util.HashMap<>();
        int best = 0;
        int bestCount = 0;
        int step = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 24);
        for (int x = 0; x < bitmap.getWidth(); x += step) {
            for (int y = 0; y < bitmap.getHeight(); y += step) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                int key = Color.rgb(Color.red(pixel) & 0xF0, Color.green(pixel) & 0xF0, Color.blue(pixel) & 0xF0);
                Integer count = counts.get(key);
                int n = count == null ? 1 : count + 1;
                counts.put(key, n);
                if (n > bestCount) {
                    bestCount = n;
                    best = key;
                }
            }
        }
        return best;
    }

    /** The installed apps that can be launched, other than this one. */
    public static List<ApplicationInfo> getInstalledApps() {
        Context context = AppContext.getContext();
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (!info.packageName.equals(context.getPackageName()) && pm.getLaunchIntentForPackage(info.packageName) != null) {
                apps.add(info);
            }
        }
        return apps;
    }

    /** The configured apps suggested for locking, each a map with PackageName and DescriptionType. */
    public static List getSuggestLockMapList() {
        List list = ConfigManager.getList("Application", "Modules", "AppLock", "SuggestLockList");
        return list == null ? new ArrayList() : list;
    }

    public static int getSuggestCount() {
        return ConfigManager.getInt(3, "Application", "Modules", "AppLock", "SuggestCount");
    }

    public static int getSuggestLimit() {
        return ConfigManager.getInt(3, "Application", "Modules", "AppLock", "SuggestLimit");
    }

    /** The analytics detail of a locked app: its package name. */
    public static String getLockDetail(String packageName) {
        return packageName;
    }

    public static boolean isAdBackupSwitchOn() {
        return ConfigManager.getBoolean(false, "Application", "Modules", "AppLock", "AdBackupSwitch");
    }

    /** A duration in milliseconds as a range of seconds for analytics, e.g. "2-5s". */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        if (seconds < 1) {
            return "0-1s";
        } else if (seconds < 2) {
            return "1-2s";
        } else if (seconds < 5) {
            return "2-5s";
        } else if (seconds < 10) {
            return "5-10s";
        } else if (seconds < 30) {
            return "10-30s";
        }
        return "30s+";
    }
}
