/*
 * Routes taps on the notification toggle to their features. Each launch method first checks
 * whether the user is present. If so, it starts the feature at once with the toggle entrance tag.
 * If not, it registers a dynamic content object carrying an extra value for that feature and then
 * calls launchDismissLockScreen. Bubble and push taps defer to ToggleRecommendations and
 * TogglePushHelper, which read static pending-feature state that was set when the bubble or push
 * was shown.
 */
package com.priledor.style.picscollage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import com.bridazo.test.module.notificationtoggle.BubbleUserPresentDynamicContent;
import com.bridazo.test.module.notificationtoggle.DismissLockScreenActivity;
import com.bridazo.test.module.notificationtoggle.MainUserPresentDynamicContent;
import com.bridazo.test.module.notificationtoggle.NotificationToggleCloseAlertActivity;
import com.bridazo.test.module.userpresent.UserPresentPlacementProvider;

public final class NotificationToggleLauncher {
    private static long lastToggleTime;

    static void prepare() {
    }

    static void launchMemoryBoost() {
        if (UserPresentPlacementProvider.isUserPresented()) {
            BoostLauncher.launchMemoryBoost(AppContext.getContext(), "ENTRANCE_VALUE_TOGGLE");
        } else {
            UserPresentPlacementProvider.registerDynamicContent(new MainUserPresentDynamicContent("EXTRA_VALUE_MEMORY"));
            launchDismissLockScreen();
        }
    }

    static void launchCpuCooler() {
        if (UserPresentPlacementProvider.isUserPresented()) {
            BoostLauncher.launchCpuCooler(AppContext.getContext(), "ENTRANCE_VALUE_TOGGLE");
        } else {
            UserPresentPlacementProvider.registerDynamicContent(new MainUserPresentDynamicContent("EXTRA_VALUE_CPU"));
            launchDismissLockScreen();
        }
    }

    static void launchJunkClean() {
        if (UserPresentPlacementProvider.isUserPresented()) {
            BoostLauncher.launchJunkClean(AppContext.getContext(), "ENTRANCE_VALUE_TOGGLE");
        } else {
            UserPresentPlacementProvider.registerDynamicContent(new MainUserPresentDynamicContent("EXTRA_VALUE_JUNK"));
            launchDismissLockScreen();
        }
    }

    static void launchBatterySaver() {
        if (UserPresentPlacementProvider.isUserPresented()) {
            BoostLauncher.launchBatterySaver(AppContext.getContext(), "ENTRANCE_VALUE_TOGGLE");
        } else {
            UserPresentPlacementProvider.registerDynamicContent(new MainUserPresentDynamicContent("EXTRA_VALUE_BATTERY_SAVE"));
            launchDismissLockScreen();
        }
    }

    static void launchOpenCamera() {
        if (UserPresentPlacementProvider.isUserPresented()) {
            BoostLauncher.openCamera("ENTRANCE_VALUE_TOGGLE");
        } else {
            UserPresentPlacementProvider.registerDynamicContent(new MainUserPresentDynamicContent("EXTRA_VALUE_OPEN_CAMERA"));
            launchDismissLockScreen();
        }
    }

    static void launchOpenKeyboard() {
        if (UserPresentPlacementProvider.isUserPresented()) {
            BoostLauncher.openThemes("ENTRANCE_VALUE_TOGGLE");
        } else {
            UserPresentPlacementProvider.registerDynamicContent(new MainUserPresentDynamicContent("EXTRA_VALUE_OPEN_KEYBOARD"));
            launchDismissLockScreen();
        }
    }

    static void launchOpenMirror() {
        if (UserPresentPlacementProvider.isUserPresented()) {
            BoostLauncher.openCameraMirror(AppContext.getContext(), "ENTRANCE_VALUE_TOGGLE");
        } else {
            UserPresentPlacementProvider.registerDynamicContent(new MainUserPresentDynamicContent("EXTRA_VALUE_OPEN_MIRROR"));
            launchDismissLockScreen();
        }
    }

    static void launchClose() {
        if (UserPresentPlacementProvider.isUserPresented()) {
            // When the user is present, the close action opens
            // NotificationToggleCloseAlertActivity instead of acting itself; NO_ANIMATION
            // suppresses the transition.
            final Intent intent = new Intent(AppContext.getContext(), NotificationToggleCloseAlertActivity.class);
            // NEW_TASK lets the start succeed from a non-Activity context; CLEAR_TOP with
            // SINGLE_TOP reuses an instance already at the top instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            AppContext.getContext().startActivity(intent);
        } else {
            UserPresentPlacementProvider.registerDynamicContent(new MainUserPresentDynamicContent("EXTRA_VALUE_CLOSE"));
            launchDismissLockScreen();
        }
    }

    static void launchBubble() {
        if (UserPresentPlacementProvider.isUserPresented()) {
            // handlePendingClick launches the pending bubble feature and then clears it.
            ToggleRecommendations.handlePendingClick();
        } else {
            // getPendingFeature returns an empty string once the bubble is more than a day old, so
            // a stale bubble carries no feature into the deferred content.
            UserPresentPlacementProvider.registerDynamicContent(new BubbleUserPresentDynamicContent(ToggleRecommendations.getPendingFeature()));
            launchDismissLockScreen();
        }
    }

    static void launchPush() {
        if (UserPresentPlacementProvider.isUserPresented()) {
            // handlePushClick reports the click, launches the stored push feature, and clears it.
            TogglePushHelper.handlePushClick();
        } else {
            UserPresentPlacementProvider.registerDynamicContent(new MainUserPresentDynamicContent("EXTRA_VALUE_PUSH"));
            launchDismissLockScreen();
        }
    }

    /**
     * Returns used memory as a rounded percentage of total. Example: total 4000 and available 1000
     * give 3000 * 100 / 4000 = 75. The 1f factor makes the division floating-point, so 2 used of 3
     * rounds to 67 instead of truncating to 66. A zero total gives NaN or infinity instead of an
     * ArithmeticException, which Math.round turns into 0 or an int extreme.
     */
    static int getMemoryUsagePercent() {
        final long totalMemSize = MemoryUtils.getTotalMemory();
        final long availableMemSize = MemoryUtils.getAvailableMemory();
        return Math.round(((totalMemSize - availableMemSize) * 1f) * 100 / totalMemSize);
    }

    private static void launchDismissLockScreen() {
        // On API 26 and later this returns without starting anything, so the deferred branches
        // there only register their content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        // A missing DismissLockScreenActivity is swallowed, so callers never see the failure.
        try {
            final Intent intent = new Intent(AppContext.getContext(), DismissLockScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            AppContext.getContext().startActivity(intent);
        } catch (ActivityNotFoundException i) {

        }
    }
}
