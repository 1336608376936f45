package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.tormerio.feature.applock.lockscreen.LockAppView;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Once set up, a locked app that comes to the front is covered by the lock screen; only the right PIN lets the user in. */
@RunWith(RobolectricTestRunner.class)
public class AppLockUnlockTest {

    @Test
    public void chatAndBankAreCoveredAndAWrongPinIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockRoute.setUp(app, "2580");
        SettingsStore work = AppLockConfig.getInstance().prefs;

        Intent started = AppLockRoute.bringToFront(app, AppLockRoute.CHAT);
        assertEquals(LockAppActivity.class.getName(), started.getComponent().getClassName());
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, started).setup().get();
        assertEquals("Chat", ((TextView) lock.findViewById(R.id.title_app_name)).getText().toString());
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "1111");
        assertEquals(0, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "2580");
        assertEquals(1, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));

        // Notes is not locked; Bank is.
        assertNull(AppLockRoute.bringToFront(app, AppLockRoute.NOTES));
        started = AppLockRoute.bringToFront(app, AppLockRoute.BANK);
        lock = Robolectric.buildActivity(LockAppActivity.class, started).setup().get();
        assertEquals("Bank", ((TextView) lock.findViewById(R.id.title_app_name)).getText().toString());
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "2580");
        assertEquals(2, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));
    }

    @Test
    public void afterTheAppsProcessStartsAnewChatIsStillCovered() {
        Application app = RuntimeEnvironment.getApplication();
        AppLockRoute.setUp(app, "2580");
        AppLockRoute.leaveApp(app);
        app.onCreate(); // a new process: the application starts again over the stored lock

        Intent started = AppLockRoute.bringToFront(app, AppLockRoute.CHAT);
        assertEquals(LockAppActivity.class.getName(), started.getComponent().getClassName());
        LockAppActivity lock = Robolectric.buildActivity(LockAppActivity.class, started).setup().get();
        assertEquals("Chat", ((TextView) lock.findViewById(R.id.title_app_name)).getText().toString());
    }

    @Test
    public void withoutUsageAccessTheHomeAsksForItAndTheLockStartsOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's settings app offers the usage access page; the user has not given this app access yet.
        ComponentName usagePage = new ComponentName("com.android.settings", "com.android.settings.UsageAccessSettings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(usagePage);
        IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(usagePage, filter);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        AppLockRoute.setUp(app, "2580");
        assertFalse(AppLockProvider.isAppLockEnabled());
        Dialog ask = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.dialog_fragment_enforce_usage_access_enable) != null) {
                ask = shown;
            }
        }
        assertTrue(ask != null);
        ask.findViewById(R.id.dialog_fragment_enforce_usage_access_enable).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        AppLockRoute.idle(500);
        assertEquals(com.bridazo.test.permission.PermissionHintTipActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName()); // the tip over the settings page

        // Granted in the system's settings: the lock starts and the lock's home comes back.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        AppLockRoute.idle(2500);
        assertTrue(AppLockProvider.isAppLockEnabled());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivityA.class.getName(), back.getComponent().getClassName());
        assertEquals(LockAppActivity.class.getName(), AppLockRoute.bringToFront(app, AppLockRoute.CHAT).getComponent().getClassName());
    }

    @Test
    public void whereTheAppMayDrawOverOthersTheLockFloatsOverChat() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        AppLockRoute.setUp(app, "2580");
        SettingsStore work = AppLockConfig.getInstance().prefs;

        assertNull(AppLockRoute.bringToFront(app, AppLockRoute.CHAT));
        View lock = null;
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view instanceof LockAppView) {
                lock = view;
            }
        }
        assertEquals("Chat", ((TextView) lock.findViewById(R.id.title_app_name)).getText().toString());
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "1111");
        assertTrue(lock.isAttachedToWindow());
        AppLockRoute.typePin(lock.findViewById(R.id.pin_keyboard_normal_view), "2580");
        assertFalse(lock.isAttachedToWindow());
        assertEquals(1, work.getInt("PREF_KEY_APP_UNLOCK_SUCCESS_COUNT", 0));
    }
}
