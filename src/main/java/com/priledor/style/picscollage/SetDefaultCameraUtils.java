/*
 * Decides when to prompt the user to make this app the default camera, and starts that prompt.
 * showSetDefaultPromptIfNeeded applies the gates in order: not already default, ROM supported, a
 * remote MaxShow above 0, a minimum session, the count of earlier prompts, and a minimum gap in
 * sessions since the last prompt. It then calls startSetDefaultGuide. That method preselects
 * MainActivity as the resolver's last choice through the hidden IPackageManager and launches
 * SetDefaultCameraActivity, which updates the counters read here.
 */
package com.priledor.style.picscollage;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Map;

public final class SetDefaultCameraUtils {
    public static boolean showSetDefaultPromptIfNeeded() {
        boolean isDefaultCamera = isCameraDefault();
        Analytics.logEvent("isDefaultCamera", "isDefault", isDefaultCamera ? "yes" : "no");
        if (!isDefaultCamera && isSetDefaultEnabled()) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.get());
            int promptCount = sp.getInt("showPromptSetCameraDefaultCount", 0);
            Logger.debug("SetDefaultCameraUtils", " showPromptSetCameraDefaultCount: " + promptCount);
            Map<String, ?> config = ConfigManager.getConfigMap("Application", "SetDefaultGuide");
            // A MaxShow of 0 or less disables the prompt entirely.
            int maxShowCount = AppStorage.toInt(config.get("MaxShow"));
            if (maxShowCount > 0) {
                int minSession = AppStorage.toInt(config.get("Session"));
                // Example: MaxShow 3, Session 2 and IntervalSession 5. At session 10 with one
                // earlier prompt in session 4, the gap is 6, which is at least 5, so the guide
                // starts. If the last prompt was in session 7, the gap is 3 and the method returns
                // false.
                if (FrameworkSessionHelper.getCurrentSessionId() >= minSession && promptCount < maxShowCount) {
                    // Defaults to 0, so before any prompt only the current session ID has to reach
                    // IntervalSession.
                    long lastPromptSession = sp.getLong("lastShowPromptSetCameraDefaultSession", 0);
                    int minInterval = AppStorage.toInt(config.get("IntervalSession"));
                    if (FrameworkSessionHelper.getCurrentSessionId() - lastPromptSession >= minInterval) {
                        // When this flag is set, every gate has passed but no guide is started and
                        // false is returned.
                        if (GlobalFlags.enabled) {
                            return false;
                        }
                        startSetDefaultGuide();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void startSetDefaultGuide() {
        // Skips the reflective write when the resolver already remembers this app.
        if (!TextUtils.equals(AppContext.get().getPackageName(), DefaultCameraGuideView.getLastChosenPackageInResolve())) {
            setLastChosenCamera();
        }
        Intent myIntent = new Intent(AppContext.get(), SetDefaultCameraActivity.class);
        // Required because the activity is started from the application context, not from an
        // activity.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.get().startActivity(myIntent);
    }

    private static void setLastChosenCamera() {
        final Context context = AppContext.get();
        Intent cameraIntent = new Intent()
                .setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        try {
            final ContentResolver resolver = context.getContentResolver();
            final String resolvedType = cameraIntent.resolveTypeIfNeeded(resolver);
            IntentFilter filter = new IntentFilter();
            filter.addAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
            Class appGlobals = Class.forName("android.app.AppGlobals");
            Method globalsGetter = appGlobals.getMethod("getPackageManager");
            Object globalsInstance = globalsGetter.invoke(appGlobals);
            Class packageManager = Class.forName("android.content.pm.IPackageManager");
            // Hidden method that records MainActivity as the last chosen handler for intents
            // matching the filter.
            Method setter = packageManager.getMethod("setLastChosenActivity",
                    Intent.class, String.class, int.class, IntentFilter.class, int.class, ComponentName.class);
            setter.invoke(globalsInstance, cameraIntent, resolvedType,
                    PackageManager.MATCH_DEFAULT_ONLY,
                    filter,
                    1081344,
                    new ComponentName(context, MainActivity.class));
        } catch (Exception e) {
            // Failures, such as the hidden method being missing, are only logged; the guide still
            // starts.
            Logger.debug("ResolverWizard", "error message: " + e.getMessage());
        }
    }

    public static boolean isSetDefaultEnabled() {
        return !RomInfo.setDefaultUnsupportedRom;
    }

    public static boolean isCameraDefault() {
        boolean isDefault;
        PackageManager packageManager = AppContext.get().getPackageManager();
        Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        ResolveInfo info;
        try {
            // A result from another package gives false. That includes the system chooser returned
            // when no default is set.
            info = packageManager.resolveActivity(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            isDefault = info != null && TextUtils.equals(AppContext.get().getPackageName(), info.activityInfo.packageName);
        } catch (Exception e) {
            isDefault = false;
        }
        return isDefault;
    }
}
