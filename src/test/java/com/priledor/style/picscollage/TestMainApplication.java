package com.priledor.style.picscollage;

import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * MainApplication as Robolectric creates it for every test (it picks up "Test" + the manifest's
 * application name): the same setup, without CrashGuard's nested main loop, which would hold
 * Robolectric's paused main looper for ever. Each test is a new start of the app's process, but
 * the JVM keeps the classes' static state: what an earlier start left there is set back to what
 * a new process holds.
 */
public class TestMainApplication extends MainApplication {

    private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private static Object get(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Override
    public void onCreate() {
        try {
            set(CrashGuard.class, null, "installed", true);
            // The toggle, the shake listener, the feature states (with the preferences), the app
            // lock and the session that an earlier start made are not there yet, nor anything
            // listening to the top app.
            for (Class<?> singleton : new Class<?>[]{NotificationToggleManager.class, ShakeBoostManager.class, FeatureStateManager.class,
                    AppLockController.class, AppLockConfig.class, AppLockThemeManager.class, SessionManager.class, AssistiveKeyManager.class}) {
                set(singleton, null, "instance", null);
            }
            TopAppMonitor monitor = TopAppMonitor.InstanceHolder.getInstance();
            for (String name : new String[]{"listeners", "monitors"}) {
                ((Map<?, ?>) get(TopAppMonitor.class, monitor, name)).clear();
            }
            ((Map<?, ?>) get(UsageAccessMonitor.class, UsageAccessMonitor.InstanceHolder.getInstance(), "listeners")).clear();
            set(TopAppMonitor.class, monitor, "lastTopPackage", null);
            if (getContext() != null) {
                resetEarlierStart();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * After an earlier start in this JVM: the singletons and caches it filled are empty again, and
     * the values the classes computed on loading are computed for this application.
     */
    private void resetEarlierStart() throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[]{UserPresentMonitor.class, UserPresentPlacement.class, HomeButtonTipManager.class,
                MediaDbHelper.class, ChargingReportManager.SingletonHolder.class, RewardAdManager.class}) {
            set(singleton, null, "instance", null);
        }
        // The ad SDK's context is this application (its rewarded placements, made again, load with it).
        AppContext2.setContext(this);
        set(AlbumManager.class, null, "sInstance", null);
        set(InstalledPackages.class, null, "INSTANCE", null);
        set(PermissionHelper.class, null, "lastClickTime", 0L);
        set(FunnyQuizManager.class, null, "quizzes", null);
        set(FileProvider.class, null, "sCache", new HashMap<>());
        Glide.get(this).clearMemory();
        ApiClient.INSTANCE.responseCache.evictAll();
        set(BatteryMonitor.class, BatteryMonitor.getInstance(), "registered", false);
        set(BatteryMonitor.class, BatteryMonitor.getInstance(), "plugged", 0);
        ((Collection<?>) get(BatteryMonitor.class, BatteryMonitor.getInstance(), "listeners")).clear();
        set(ChargingAlertManager.class, ChargingAlertManager.instance, "chargingNotification", null);
        if (getContext() == this) {
            // This application starts again (a test's new process): the receiver it registered went with the old process.
            ChargingAlertManager.instance.unregisterScreenOffListener();
        }
        set(ChargingAlertManager.class, ChargingAlertManager.instance, "screenOffReceiver", null);
        ChargingScreenHelper.setShowFlag(false);
        set(LaunchInfoManager.class, null, "initialized", false);
        for (String launch : new String[]{"application", "firstLaunchInfo", "lastLaunchInfo", "currentLaunchInfo"}) {
            set(LaunchInfoManager.class, null, launch, null);
        }
        // The lucky draw's catalogue is read again; its winnings are in this application's preferences.
        set(LuckyManager.class, null, "loaded", false);
        ((Collection<?>) get(LuckyManager.class, null, "coupons")).clear();
        ((Collection<?>) get(LuckyManager.EffectStore.class, ((LuckyManager) get(LuckyManager.class, null, "INSTANCE")).effects, "all")).clear();
        LuckyManager.prizes.clear();
        LuckyManager.awards.clear();
        set(CachedPreferences.class, null, "instances", new HashMap<>());
        set(SurveyMonkeyAlert.class, null, "shown", false);
        set(SurveyMonkeyAlert.class, null, "prefs", SettingsStore.createWithName(this, "SurveyMonkey"));
        set(ZodiacResources.class, null, "prefs", SettingsStore.createWithName(this, "camera_zodiac_preferences"));
        set(ZodiacPrefs.class, null, "prefs", null);
        set(RecommendHelper.class, null, "preferences", SettingsStore.createWithName(this, "organizer"));
        String privateRoot = Environment.getExternalStorageDirectory() + File.separator + getApplicationInfo().loadLabel(getPackageManager());
        set(PhotoLockUtils.class, null, "rootDir", privateRoot);
        set(PhotoLockUtils.class, null, "dataDir", privateRoot + File.separator + ".data");
        new File(PhotoLockUtils.dataDir).mkdirs();
    }
}
