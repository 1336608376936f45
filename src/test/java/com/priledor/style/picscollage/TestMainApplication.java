package com.priledor.style.picscollage;

import java.lang.reflect.Field;

/**
 * MainApplication as Robolectric creates it for every test (it picks up "Test" + the manifest's
 * application name): the same setup, without CrashGuard's nested main loop, which would hold
 * Robolectric's paused main looper for ever. Singletons that hold a previous test's application
 * are dropped, as a new process has none.
 */
public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        try {
            Field installed = CrashGuard.class.getDeclaredField("installed");
            installed.setAccessible(true);
            installed.set(null, true);
            // Each test is a new start of the app's process: the toggle, the shake listener, the
            // feature states (with the preferences), the app lock and the session that an earlier
            // start made are not there yet, nor anything listening to the top app.
            for (Class<?> singleton : new Class<?>[]{NotificationToggleManager.class, ShakeBoostManager.class, FeatureStateManager.class,
                    AppLockController.class, AppLockConfig.class, AppLockThemeManager.class, SessionManager.class, AssistiveKeyManager.class}) {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            TopAppMonitor monitor = TopAppMonitor.InstanceHolder.getInstance();
            for (String name : new String[]{"listeners", "monitors"}) {
                Field f = TopAppMonitor.class.getDeclaredField(name);
                f.setAccessible(true);
                ((java.util.Map<?, ?>) f.get(monitor)).clear();
            }
            Field usageListeners = UsageAccessMonitor.class.getDeclaredField("listeners");
            usageListeners.setAccessible(true);
            ((java.util.Map<?, ?>) usageListeners.get(UsageAccessMonitor.InstanceHolder.getInstance())).clear();
            Field last = TopAppMonitor.class.getDeclaredField("lastTopPackage");
            last.setAccessible(true);
            last.set(monitor, null);
            // Nor the launch info's application, the battery follower's receiver, listeners and
            // charger, the charging alerts and the charging screen shown: the start sets them up again.
            fresh(LaunchInfoManager.class, null, "initialized", false);
            BatteryMonitor battery = BatteryMonitor.getInstance();
            fresh(BatteryMonitor.class, battery, "registered", false);
            fresh(BatteryMonitor.class, battery, "plugged", 0);
            fresh(BatteryMonitor.class, battery, "listeners", new java.util.concurrent.CopyOnWriteArrayList<>());
            fresh(ChargingAlertManager.class, ChargingAlertManager.instance, "chargingNotification", null);
            fresh(ChargingAlertManager.class, ChargingAlertManager.instance, "screenOffReceiver", null);
            ChargingScreenHelper.setShowFlag(false);
            super.onCreate();
            // Nor the organizer recommendation's counts in the previous application's preferences
            // (read once this application is the app's context).
            Field recommendCounts = RecommendHelper.class.getDeclaredField("preferences");
            recommendCounts.setAccessible(true);
            recommendCounts.set(null, SettingsStore.createWithName(this, "organizer"));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fresh(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
