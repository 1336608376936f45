/*
 * Guide overlay that tells the user how to make this app the default camera in the system chooser.
 * resolveType picks one of four guide layouts from ROM flags, the SDK level, and the package the
 * resolver last chose for the secure still-image camera intent. That package is read from the
 * hidden IPackageManager through reflection. Each constructed view stores its type in the static
 * lastResolvedType. SetDefaultCameraActivity compares that value with a fresh resolveType call to
 * see whether the user has moved a step forward. slideOutAndFinish animates the guide away,
 * removes the DefaultCameraOverlay view from its window, clears it and finishes the hosting
 * activity, so the view must be created with an Activity context.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

public final class DefaultCameraGuideView extends LinearLayout {
    /**
     * Shared across instances. It is written on every construction and read later by
     * SetDefaultCameraActivity; it stays null until the first guide is built.
     */
    private static GuideType lastResolvedType;
    LinearLayout contentLayout;

    public enum GuideType {
        SELECT_LAUNCHER,
        TAP_ALWAYS,
        TWO_STEPS,
        TWO_STEPS_REVERSE
    }

    public DefaultCameraGuideView(Context context) {
        super(context);
        setup(context);
    }

    private void setup(Context context) {
        // Inflating with this as root attaches the layout and returns this view, so contentLayout
        // is the guide itself.
        LinearLayout selfView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.so, this);
        contentLayout = selfView;
        final GuideType guideType = resolveType(context);
        lastResolvedType = guideType;
        // Each type hides the rows it does not need. The two-step variants push one row down by
        // the vn dimension, mutating its LayoutParams in place, which is why requestLayout
        // follows.
        switch (guideType) {
            case TWO_STEPS:
                selfView.findViewById(R.id.ben).setVisibility(View.GONE);
                LinearLayout layout2 = selfView.findViewById(R.id.bep);
                ((LinearLayout.LayoutParams) layout2.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.vn);
                selfView.requestLayout();
                break;
            case TAP_ALWAYS:
                selfView.findViewById(R.id.ben).setVisibility(View.GONE);
                selfView.findViewById(R.id.beo).setVisibility(View.GONE);
                selfView.findViewById(R.id.ber).setVisibility(View.GONE);
                break;
            case SELECT_LAUNCHER:
                selfView.findViewById(R.id.ben).setVisibility(View.GONE);
                selfView.findViewById(R.id.beq).setVisibility(View.GONE);
                selfView.findViewById(R.id.bep).setVisibility(View.GONE);
                break;
            case TWO_STEPS_REVERSE:
                LinearLayout layout3 = selfView.findViewById(R.id.beo);
                ((LinearLayout.LayoutParams) layout3.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.vn);
                selfView.requestLayout();
                ((TextView) layout3.findViewById(R.id.beq)).setText("2");
                selfView.findViewById(R.id.bep).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public final void slideOutAndFinish() {
        // Slides the guide up by its full height in 200 ms; alpha stays at 1, so it does not fade.
        contentLayout.animate()
                .translationY(-getHeight())
                .alpha(1.0f)
                .setDuration(200L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        DefaultCameraOverlay overlay = DefaultCameraOverlay.get();
                        if (overlay.overlayView != null) {
                            try {
                                WindowHolder windowHolder = overlay.getWindowHolder();
                                View overlayView = overlay.overlayView;
                                (windowHolder.useActivityWindow && overlayView.getContext() instanceof Activity
                                        ? ((Activity) overlayView.getContext()).getWindowManager()
                                        : windowHolder.windowManager).removeView(overlayView);
                            } catch (Exception e) {
                                // removal failures are ignored
                            }
                        }
                        // Cleared even when removal threw, so the overlay is not reused or removed
                        // twice.
                        overlay.overlayView = null;
                        ((Activity) getContext()).finish();
                    }
                })
                .start();
    }

    public static GuideType resolveType(Context context) {
        // Checks run in order and a later match overrides an earlier one; TWO_STEPS is the
        // fallback.
        GuideType guideType = GuideType.TWO_STEPS;
        int currentVersion = Build.VERSION.SDK_INT;
        if (RomInfo.selectLauncherRom && 22 <= currentVersion && currentVersion <= 24) {
            guideType = GuideType.SELECT_LAUNCHER;
        }
        if ((RomInfo.resolverRomSinceKitKat && currentVersion == 19) ||
                (RomInfo.otherReverseStepsRomOnLollipopMr1 && currentVersion == 22) ||
                (RomInfo.reverseStepsRomOnLollipopMr1 && currentVersion == 22) ||
                (RomInfo.reverseStepsRomOnLollipop && currentVersion == 21)) {
            guideType = GuideType.TWO_STEPS_REVERSE;
        }
        // For resolver-style ROMs the last chosen package decides the result. This app gives
        // TAP_ALWAYS; another non-empty package gives SELECT_LAUNCHER; an empty result (unknown)
        // gives TWO_STEPS. Example: selectLauncherRom on API 21 skips the first block (22 to 24)
        // and lands here; on API 23 it keeps SELECT_LAUNCHER from the first block unless another
        // flag matches.
        if ((RomInfo.resolverRomSinceLollipop && currentVersion >= 21) ||
                (RomInfo.selectLauncherRom && 19 <= currentVersion && currentVersion <= 21) ||
                (RomInfo.resolverRomLollipopMr1ToM && 22 <= currentVersion && currentVersion <= 23) ||
                (RomInfo.resolverRomSinceKitKat && currentVersion >= 19)) {
            String lastChosenPackageName = getLastChosenPackageInResolve();
            guideType = TextUtils.equals(lastChosenPackageName, context.getPackageName())
                    ? GuideType.TAP_ALWAYS : !TextUtils.isEmpty(lastChosenPackageName)
                    ? GuideType.SELECT_LAUNCHER : GuideType.TWO_STEPS;
        }
        return guideType;
    }

    public static GuideType getLastResolvedType() {
        return lastResolvedType;
    }

    /**
     * Builds the same secure camera intent that SetDefaultCameraActivity launches, so the lookup
     * concerns the chooser the user actually sees.
     */
    public static String getLastChosenPackageInResolve() {
        final ContentResolver resolver = AppContext.get().getContentResolver();
        Intent cameraIntent = new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)
                .setComponent(null);
        cameraIntent.setFlags(cameraIntent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            Class appGlobals = Class.forName("android.app.AppGlobals");
            Method globalsGetter = appGlobals.getMethod("getPackageManager");
            // getPackageManager is static, so the receiver argument is ignored.
            Object globalsInstance = globalsGetter.invoke(appGlobals);
            Class packageManager = Class.forName("android.content.pm.IPackageManager");
            // A hidden method; the three arguments are the intent, its resolved MIME type and the
            // match flags.
            Method method = packageManager.getMethod("getLastChosenActivity", Intent.class, String.class, int.class);
            ResolveInfo info = (ResolveInfo) method.invoke(globalsInstance, cameraIntent,
                    cameraIntent.resolveTypeIfNeeded(resolver),
                    PackageManager.MATCH_DEFAULT_ONLY);
            return info.activityInfo.packageName;
        } catch (Exception e) {
            return "";
        }
    }
}
