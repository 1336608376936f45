/*
 * Sets up the application in each of its processes: onCreate compares the current process name
 * with the package name and runs the full start-up only in the main process, while a secondary
 * process whose name contains "work" gets a smaller set of ad, variation and app-lock setup. In
 * the main process it wires consent handling, ad placements, the image loader, daily alarms, push
 * filtering, broadcast receivers and feature callbacks, and subscribes onConfigEvent to config,
 * session and attribution events. mainHandler carries every delayed task, appsFlyerHandled limits
 * the bus attribution branch to its first event, and the survey alert flag is cleared at each
 * session start and set by HomeKeyReceiver.
 */
package com.priledor.style.picscollage;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import android.support.multidex.MultiDex;

import me.leolin.shortcutbadger.ShortcutBadger;

import com.google.firebase.FirebaseApp;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FuzzyKeyMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.tormerio.feature.funnyquiz.Quiz;
import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.livesticker.LiveStickerGroup;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.vallara.ads.adadapter.AdmobBannerAdapter.AdmobBannerAdapter;
import net.vallara.ads.adadapter.AdmobInterstitialAdapter.AdmobInterstitialAdapter;
import net.vallara.ads.adadapter.DfpBannerAdapter.DfpBannerAdapter;
import net.vallara.ads.adadapter.DfpInterstitialAdapter.DfpInterstitialAdapter;

public class MainApplication extends AppContext {

    /**
     * Created with the instance, so it is bound to the looper of the main thread, on which the
     * platform constructs the application; every postDelayed task in this class, including the
     * daily repeat of recordAgencyInfo, runs there.
     */
    private Handler mainHandler = new Handler();

    /**
     * The constructor runs before attachBaseContext and onCreate, so this flush happens before any
     * other setup in this class and before a base context exists.
     */
    public MainApplication() {
        EventStats.flush();
    }

    /**
     * One listener serves every event subscribed in onCreate and is dispatched by event name in
     * onConfigEvent; the same instance is passed to EventBus.unsubscribe in onTerminate, so this
     * field must not be replaced after subscribing.
     */
    private Receiver configListener = this::onConfigEvent;

    /**
     * Dispatches each bus event by its name to at most one branch; a name that matches no branch
     * has no effect.
     */
    private void onConfigEvent(String event, Broadcast context) {
        if ("hs.commons.config.CONFIG_CHANGED".equals(event)) {
            // Config changes need no handling here.
        } else if ("hs.app.session.SESSION_START".equals(event)) {
            // Change hot LiveSticker ordering in random once every 24 hours
            LiveStickerManager manager = LiveStickerManager.getInstance();
            // A missing timestamp reads as 0, so with none stored the check passes; otherwise more
            // than 86,400,000 ms must have elapsed since the stored time.
            if (System.currentTimeMillis() - SettingsStore.getInstance().getLong("lastRandomSortHotLiveStickerTime", 0L) > TimeUnit.DAYS.toMillis(1)) {
                // When groups is null nothing is reordered on this session start.
                if (manager.groups != null) {
                    for (LiveStickerGroup group : manager.groups) {
                        if ("hot".equals(group.name)) {
                            List<LiveSticker> liveStickers = group.stickers;
                            if (liveStickers != null) {
                                // The copy is needed because group.stickers is cleared below.
                                // Without it, shuffledHead would be a view of the cleared list and its
                                // shuffled entries would be lost before setStickers.
                                List<LiveSticker> allStickerLists = new ArrayList<>(liveStickers);
                                List<LiveSticker> shuffledHead;
                                List<LiveSticker> orderedStickers;
                                // Only the first 30 entries are shuffled and the rest keep their
                                // order behind them: with 45 stickers, positions 0 to 29 come out
                                // in random order and the stickers at 30 to 44 follow unchanged.
                                // With 30 or fewer, the whole list is shuffled.
                                if (allStickerLists.size() > 30) {
                                    // subList is a view of allStickerLists, so shuffling shuffledHead
                                    // reorders that copy in place. orderedStickers is a separate copy of the
                                    // tail, so the prepend below does not disturb shuffledHead.
                                    shuffledHead = allStickerLists.subList(0, 30);
                                    orderedStickers = new ArrayList<>(allStickerLists.subList(30, allStickerLists.size()));
                                } else {
                                    shuffledHead = allStickerLists;
                                    orderedStickers = new ArrayList<>();
                                }
                                Collections.shuffle(shuffledHead);
                                // Prepending the shuffled head makes orderedStickers the head
                                // followed by the untouched tail; with 30 or fewer stickers it is
                                // just the shuffled list.
                                orderedStickers.addAll(0, shuffledHead);
                                // The joined names of the new order are stored before the group
                                // itself is updated.
                                LiveStickerManager.saveRandomOrder(LiveStickerManager.joinStickerNames(orderedStickers));
                                group.stickers.clear();
                                group.setStickers(orderedStickers);
                            }
                            // Only the first group named "hot" is handled; the loop stops there
                            // whether or not its sticker list was null.
                            break;
                        }
                    }
                }
            }

            // Per-session state is reset at each session start: the counter goes back to 0 and the
            // survey alert flag is cleared, so HomeKeyReceiver may show that notification again
            // once in the new session.
            SessionFlags sessionFlags = SessionFlags.getInstance();
            sessionFlags.count = 0;
            SurveyMonkeyAlert.setShown(false);
        } else if (!appsFlyerHandled && "hs.app.appsflyer.result".equals(event)) {
            appsFlyerHandled = true;
            recordAgencyInfo();
            // Re-posting the config-changed event lets other subscribers react once the
            // attribution is known; this listener's own config-changed branch does nothing with
            // it.
            EventBus.post("hs.commons.config.CONFIG_CHANGED");
        } else if ("hs.commons.config.CONFIG_LOAD_FINISHED".equals(event)) {
            // When the config finishes loading, filters, stickers, content config and live
            // stickers are all reloaded so they reflect the new values.
            FilterRepository.loadFilters();

            StickerManager stickerManager = StickerManager.getInstance();
            stickerManager.reloadStickerList();
            // LoadStickersTask is an inner class, so it is created from the manager instance;
            // THREAD_POOL_EXECUTOR runs it in parallel with other AsyncTasks instead of queuing it
            // on the serial default executor.
            stickerManager.new LoadStickersTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            FilterRepository.reloadFilters();

            ContentConfigSync.sync();

            LiveStickerManager liveStickerManager = LiveStickerManager.getInstance();
            liveStickerManager.loadGroups(true);
            liveStickerManager.buildSimilarIndex();
        }
    }

    @Override
    public void onCreate() {
        // Firebase is initialized explicitly and ahead of super.onCreate(), so it is ready before
        // AppContext's own start-up code and before either process branch below.
        FirebaseApp.initializeApp(this);
        ContentResolverHelper.init();

        super.onCreate();


        CrashGuard.install();

        // Replaces QueuedWork's static finishers collection, reached by reflection, with one of
        // QueuedWorkReflector's own collections. The replacement follows the field's type on each
        // platform level, a linked list from Android O on and a concurrent queue before it, so set
        // does not fail on a type mismatch. Any reflection failure is only printed, and start-up
        // continues with the platform collection in place.
        try {
            QueuedWorkReflector.loadQueuedWorkClass();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                QueuedWorkReflector.patchFinishersAccess();
                QueuedWorkReflector.finishersField.set(null, new QueuedWorkReflector.NoOpLinkedList());
            } else {
                QueuedWorkReflector.patchFinishersAccess();
                QueuedWorkReflector.finishersField.set(null, new QueuedWorkReflector.NoOpConcurrentQueue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The main process is the one whose name equals the package name; every other process goes
        // to the else branch at the end of this method.
        String packageName = getPackageName();
        String currentProcessName = getCurrentProcessName();
        if (TextUtils.equals(currentProcessName, packageName)) {

            // When the build's version code is lower than the one held in launchInfo and consent
            // is still to be confirmed, consent is granted without asking.
            if (buildInfo.appVersionCode < launchInfo.appVersionCode && GdprManager.getConsentState() == GdprManager.ConsentState.TO_BE_CONFIRMED) {
                GdprManager.setGranted(true);
            }

            AppForegroundTracker.getInstance();

            DfpBannerAdapter.setSdkFlagged();
            AdmobBannerAdapter.setSdkFlagged();
            AdmobInterstitialAdapter.setSdkFlagged();
            DfpInterstitialAdapter.markUnsupported();

            // For a GDPR user without accepted consent, startMainFlow is deferred to
            // onConsentResult, which runs it only when the state becomes ACCEPTED; everyone else
            // starts it now.
            if (GdprManager.isGdprUser() && GdprManager.getConsentState() != GdprManager.ConsentState.ACCEPTED) {
                GdprManager.addListener(this::onConsentResult);
            } else {
                startMainFlow();
            }

            // Missing OpenGL ES 2.0 support is only logged as an error; start-up continues.
            if (!BitmapFilterUtils.isGlSupported(getApplicationContext())) {
                DebugLog.logError(new RuntimeException("OpenGL ES 2.0 is not supported on this phone."));
            }

            EventTracker.buildAndSend("Main_Process_On_Create");

            // Ads are enabled and the SDK initialized before any placements are activated below.
            AdManager.getInstance().enabled = true;
            AdSdkManager.SingletonHolder.getInstance().initialize(this);
            // The placements this process shows (res/raw/adconfig.json), so they can load.
            InterstitialAdManager.getInstance().activatePlacements(
                    "H5Games_EnterOrLeave", "Toggle_AfterBoostDone", "Toggle_AfterBoostDone_Charging",
                    "interstitial_album_page_delete_photo", "interstitial_clean_photo_delete",
                    "interstitial_download", "interstitial_edit_exit", "interstitial_exit",
                    "interstitial_feature_download_alert_close", "interstitial_home_icon_entry",
                    "interstitial_horoscope_entry", "interstitial_junk_clean_return",
                    "interstitial_mirror_exit", "interstitial_photo_save",
                    "interstitial_private_photo_move_done", "interstitial_recommended_effect_download",
                    "interstitial_screenshot_edit_share", "interstitial_screenshot_save",
                    "interstitial_screenshot_share");
            AcbAdsManager.getInstance().activatePlacements(
                    "App_Locker", "AssistiveKey_SemicircleOpen", "Charging_Improver", "Charging_Report",
                    "Toggle_BoostDone", "Toggle_BoostDone_Charging", "express_ad_clean_photo_top_content",
                    "express_ad_single_photo_album_page");
            RewardAdManager.getInstance().activePlacements("H5Games_RewardedVideo", "RewardVideo");

            // Listens for system dialogs closing; HomeKeyReceiver reacts only when the reason
            // extra names the home key.
            registerReceiver(new HomeKeyReceiver(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            HomeButtonTipManager.getInstance(this);

            ChargingAlertManager.initialize();

            // Image loader configuration with a memory cache of 1/16 of the heap
            ImageOptions2.BitmapLoadOptionsBuilder optionsBuilder = new ImageOptions2.BitmapLoadOptionsBuilder();
            optionsBuilder.cacheInMemory = true;
            optionsBuilder.cacheOnDisk = true;
            ImageOptions2 defaultOptions = optionsBuilder.build();
            // One sixteenth of the maximum heap: a 256 MB heap gives 16 MB, that is 16,777,216
            // bytes. The value fits in an int for any heap below 32 GB.
            int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 16);
            ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder(AppContext.context);
            builder.defaultOptions = defaultOptions;
            // A size of 0 or less stops start-up with an exception instead of building a cache
            // with no room.
            if (memoryCacheSize <= 0) {
                throw new IllegalArgumentException("memoryCacheSize must be a positive number");
            }
            // Only a warning: a cache already set on the builder is kept below, and then
            // memoryCacheSize has no effect.
            if (builder.memoryCache != null) {
                L.w("memoryCache() and memoryCacheSize() calls overlap each other");
            }
            builder.memoryCacheSize = memoryCacheSize;
            // From here to the end of the block each null field gets the image loader library's
            // default; an executor that was already supplied is kept and flagged as custom
            // instead.
            if (builder.taskExecutor == null) {
                builder.taskExecutor = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingType);
            } else {
                builder.customExecutor = true;
            }
            if (builder.cachedTaskExecutor == null) {
                builder.cachedTaskExecutor = DefaultConfigurationFactory.createExecutor(builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingType);
            } else {
                builder.customCachedExecutor = true;
            }
            // The disk cache needs a file name generator, so a hash-code generator is filled in
            // first when none is set.
            if (builder.diskCache == null) {
                if (builder.fileNameGenerator == null) {
                    builder.fileNameGenerator = new HashCodeFileNameGenerator();
                }
                builder.diskCache = DefaultConfigurationFactory.createDiskCache(builder.context, builder.fileNameGenerator, builder.diskCacheSize, builder.diskCacheFileCount);
            }
            // With no preset cache, an LRU cache of cacheSize bytes is built. A size of 0 falls
            // back to one eighth of the app's memory class, the large one when the manifest asks
            // for a large heap: a memory class of 128 gives 128 * 1,048,576 / 8 = 16,777,216
            // bytes.
            if (builder.memoryCache == null) {
                Context builderContext = builder.context;
                int cacheSize = builder.memoryCacheSize;
                if (cacheSize == 0) {
                    ActivityManager activityManager = (ActivityManager) builderContext.getSystemService(Context.ACTIVITY_SERVICE);
                    int memoryClass = activityManager.getMemoryClass();
                    boolean largeHeap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                            && (builderContext.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                    cacheSize = (largeHeap ? activityManager.getLargeMemoryClass() : memoryClass) * 1048576 / 8;
                }
                builder.memoryCache = new LruMemoryCache(cacheSize);
            }
            // With denyMultipleSizesInMemory on, the cache is wrapped so that storing an image
            // removes entries whose keys the fuzzy comparator treats as the same image at another
            // size.
            if (builder.denyMultipleSizesInMemory) {
                builder.memoryCache = new FuzzyKeyMemoryCache(builder.memoryCache, MemoryCacheUtils.createFuzzyKeyComparator());
            }
            if (builder.downloader == null) {
                builder.downloader = new BaseImageDownloader(builder.context);
            }
            if (builder.decoder == null) {
                builder.decoder = new BaseImageDecoder(builder.writeLogs);
            }
            if (builder.defaultOptions == null) {
                builder.defaultOptions = new ImageOptions2.BitmapLoadOptionsBuilder().build();
            }
            ImageLoaderConfig config = new ImageLoaderConfig(builder);
            ImageLoader2.getInstance().init(config);
            // All five bus events go to the one configListener; the attribution result also
            // arrives as a system broadcast, handled separately by appsFlyerResultReceiver.
            EventBus.subscribe("hs.commons.config.CONFIG_CHANGED", configListener);
            EventBus.subscribe("hs.commons.config.CONFIG_LOAD_FINISHED", configListener);
            EventBus.subscribe("hs.app.session.SESSION_START", configListener);
            EventBus.subscribe("hs.app.session.SESSION_END", configListener);
            EventBus.subscribe("hs.app.appsflyer.result", configListener);
            registerReceiver(appsFlyerResultReceiver, new IntentFilter("hs.app.appsflyer.result"));

            ScreenUtils4.initScreenMetrics(getApplicationContext());

            if (launchInfo.launchId == 1) {
                PackageManager pm = getPackageManager();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.setPackage(getPackageName());
                pm.queryIntentActivities(mainIntent, 0);
            }

            // AutopilotFacade is initialized here, before any of its variation lookups further
            // down, and the configured UserLevel, 0 when missing, is set as an audience property.
            AutopilotFacade.initialize(this, "Autopilot_10002_Config_v1_20181123_202628.json");
            AutopilotFacade.setAudienceProperty("userlevel", ConfigManager.getInt(0, "UserLevel"));
            RtotManager.getInstance();
            EventBus.addObserver("rtot_get_task_content_finished", TestAlertManager.getInstance().sessionStartListener);

            FilterRepository.getInstance();
            StickerManager.getInstance();
            LiveStickerManager.getInstance();
            GameCenterManager.getInstance();


            // The daily zodiac alarm is scheduled only when this config flag is on; a missing path
            // counts as off.
            if (ConfigManager.getBoolean(false, "Application", "LocalNotifications", "ZodiacContent", "ZodiacNotificationEnable")) {

                Intent zodiacintent = new Intent(AppContext.context, ZodiacNotificationReceiver.class);
                zodiacintent.putExtra("EXTRA_SEND_NOTIFICATION_KEY", "SEND_ZODIAC_NOTIFICATION");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each
                // start, and setRepeating with an existing PendingIntent replaces its earlier
                // alarm, so restarts do not stack zodiac alarms.
                PendingIntent zodiacpendingIntent = PendingIntent.getBroadcast(AppContext.context, 0, zodiacintent, PendingIntent.FLAG_UPDATE_CURRENT);
                final AlarmManager zodiaccalarm = (AlarmManager) AppContext.context.getSystemService(Context.ALARM_SERVICE);

                Calendar zodiaccalendar = Calendar.getInstance();
                zodiaccalendar.setTimeInMillis(System.currentTimeMillis());

                long zodiaccurentTime = System.currentTimeMillis();

                zodiaccalendar.setTimeInMillis(System.currentTimeMillis());
                zodiaccalendar.setTimeZone(TimeZone.getDefault());
                zodiaccalendar.set(Calendar.HOUR_OF_DAY, 7);
                zodiaccalendar.set(Calendar.MINUTE, 0);
                zodiaccalendar.set(Calendar.SECOND, 0);
                zodiaccalendar.set(Calendar.MILLISECOND, 0);


                // If 7:00 today has already passed, the first trigger moves to tomorrow: starting
                // at 9:15 it is 7:00 the next day, starting at 6:30 it is 7:00 the same day. After
                // that it repeats every 24 hours.
                if (zodiaccurentTime > zodiaccalendar.getTimeInMillis()) {
                    zodiaccalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                zodiaccalarm.setRepeating(AlarmManager.RTC_WAKEUP, zodiaccalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, zodiacpendingIntent);

            }

            // Each push is first filtered by isEventEnabled, and onPromoEvent is the callback for
            // promo events.
            NotificationManager2.getInstance().register(PushNotificationReceiver.class,
                    MainApplication::isEventEnabled,
                    this::onPromoEvent
            );


            // A second daily alarm, for MediaStatsReceiver, uses the same request code 0 but a
            // different target class, so it is a separate PendingIntent from the zodiac one.
            Intent intentreceiver = new Intent(AppContext.context, MediaStatsReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppContext.context, 0, intentreceiver, PendingIntent.FLAG_UPDATE_CURRENT);

            final AlarmManager alarm = (AlarmManager) AppContext.context.getSystemService(Context.ALARM_SERVICE);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            long currentTime = System.currentTimeMillis();

            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.set(Calendar.HOUR_OF_DAY, 17);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);


            // Same rollover as the zodiac alarm, at 17:00: starting at 18:00 the first trigger is
            // 17:00 tomorrow.
            if (currentTime > calendar.getTimeInMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);



            // Any failure to start AppService, such as a refused background start, is ignored so
            // the rest of onCreate still runs.
            try {
                Intent serviceIntent = new Intent(this, AppService.class);
                startService(serviceIntent);
            } catch (Exception e) {

            }

            // The weather notification's polling: its first query now; each run sets the next alarm.
            try {
                startService(new Intent(this, com.bravoria.weather.plugin.AcbWeatherNotificationService.class)
                        .setAction("com.bravoria.weather.services.PollingService.QUERY_WEATHER"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Content config is synced here at start and again on every config-load-finished
            // event.
            ContentConfigSync.sync();

            // This block runs once per process: the holder is set on entry, so any later check
            // finds it non-null.
            if (AppContextHolder2.application == null) {
                AppContextHolder2.application = this;
                SessionManager4 sessionManager = SessionManager4.getInstance();

                registerActivityLifecycleCallbacks(new SessionLifecycleCallbacks(sessionManager));
                CountryDetector countryDetector = CountryDetector.getInstance();
                // The country detector is set up only while it has no context: it starts an
                // asynchronous country request with a listener, takes the current code, and
                // upper-cases a non-empty one, so "us" becomes "US".
                if (countryDetector.context == null) {
                    countryDetector.context = this;
                    countryDetector.telephonyManager = (TelephonyManager) countryDetector.context.getSystemService(Context.TELEPHONY_SERVICE);
                    countryDetector.countryRequest = new CountryRequest(new CountryCodeListener(countryDetector));
                    countryDetector.countryRequest.execute();
                    countryDetector.countryCode = CountryDetector.getCountryCode();
                    if (!TextUtils.isEmpty(countryDetector.countryCode)) {
                        countryDetector.countryCode = countryDetector.countryCode.toUpperCase();
                    }
                }

            }

            AlbumManager.getInstance().startLoading();

            StartupTasks.run(this);

            FeatureStateManager featureStateManager = FeatureStateManager.getInstance();
            // Both defaults read the same boolean variation and are false when it is absent; they
            // are installed only when settings exist and the feature's state has not been
            // recorded.
            FeatureStateManager.FeatureDefaults boostDefaults = new FeatureStateManager.FeatureDefaults() {
                @Override
                public boolean isDefaultShowSetting() {
                    return AutopilotFacade.getBooleanVariation("topic-1540264935962-797", "is_boost_notification_show", false);
                }

                @Override
                public boolean isDefaultEnabled() {
                    return AutopilotFacade.getBooleanVariation("topic-1540264935962-797", "is_boost_notification_show", false);
                }
            };
            if (featureStateManager.settings != null && !featureStateManager.isStateRecorded("BoostNotification")) {
                featureStateManager.settings.put("BoostNotification", boostDefaults);
            }

            // The hours from first use are read from config each time they are asked for, 0 when
            // missing.
            BoostNotificationManager.getInstance().hoursProvider = new BoostNotificationManager.HoursProvider() {
                @Override
                public int getHoursFromFirstUse() {
                    return ConfigManager.getInt(0, "Application", "BoostNotification", "HoursFromFirstUse");
                }
            };

            // Carries an earlier boost setting over once: when a notification was sent before and
            // no state is recorded, the stored preference becomes the default enabled value and
            // recordState marks it, so this block and the defaults above are skipped on later
            // starts.
            if (DeviceInfoUtils.isLevelAbove() && SettingsStore.getInstance().getLong("pref_last_time_noti_sent", 0L) != 0L && !FeatureStateManager.getInstance().isStateRecorded("BoostNotification")) {
                FeatureStateManager.getInstance().setState("BoostNotification", "DefaultShowSetting", true);
                FeatureStateManager.getInstance().setState("BoostNotification", "DefaultEnable", SettingsStore.getInstance().getBoolean(AppContext.context.getString(R.string.boost_notification_key), false));
                FeatureStateManager.getInstance().recordState("BoostNotification");
            }

            BoostNotificationScheduler.schedule();

            // Each click and show of the boost notification is logged under the same topic as the
            // defaults above.
            BoostNotificationManager.getInstance().listeners.add(new BoostNotificationManager.Listener() {
                @Override
                public final void onClicked() {
                    EventTracker.logTopicEvent("topic-1540264935962-797", "boost_notification_clicked");
                }

                @Override
                public void onShown() {
                    EventTracker.logTopicEvent("topic-1540264935962-797", "boost_notification_show");
                }
            });
            // Shake to boost listens from the start once the user has turned it on.
            ShakeBoostManager.getInstance();

            // The suggestion config is reloaded from scratch: loaded goes false first, each list
            // falls back to an empty list when reading or casting it throws, and refresh runs only
            // after both lists are set.
            AppSuggestionConfig appSuggestionConfig = AppSuggestionConfig.getInstance();
            appSuggestionConfig.loaded = false;
            try {
                appSuggestionConfig.exceptionApks = (List<String>) (List<?>) ConfigManager.getList("Application", "AppSuggestion", "ApkException");
            } catch (Exception e) {
                appSuggestionConfig.exceptionApks = new ArrayList<>();
            }

            try {
                appSuggestionConfig.defaultApks = (List<String>) (List<?>) ConfigManager.getList("Application", "AppSuggestion", "ApkDefault");
            } catch (Exception e) {
                appSuggestionConfig.defaultApks = new ArrayList<>();
            }

            appSuggestionConfig.refresh();


            UserPresentMonitor.getInstance();

            LaunchHelper.init(this);

            // Agency info is recorded at start only if it was recorded before; a stored 0 means
            // never, and the call is skipped.
            if (SettingsStore.getInstance().getLong(PREF_KEY_AGENCY_INFO_RECORD_TIME, 0L) != 0L) {
                recordAgencyInfo();
            }

            AssistiveKeyManager.getInstance();
            AssistiveKeyManager.enableSystemStyle();

            // Unless the user has set the assistive key, it is turned off for every guide type but
            // "1", including the default "0".
            if (!SettingsStore.getInstance(AppContext.context).getBoolean("assistive_key_user_set", false)
                    && !TextUtils.equals(AutopilotFacade.getStringVariation("topic-1539150051383-735", "whitedot_guide_type", "0"), "1")) {
                AssistiveKeySettings.setAssistiveEnabled(false);
            }

            // The guide counts as ready for every guide type but "0".
            AssistiveKeyManager.getInstance().guideListener = new AssistiveKeyManager.GuideListener() {
                @Override
                public boolean isGuideReady() {
                    return !TextUtils.equals(AutopilotFacade.getStringVariation("topic-1539150051383-735", "whitedot_guide_type", "0"), "0");
                }

                @Override
                public void onGuideShown() {

                    new AssistiveKeyActions(MainApplication.this).launchPanel();
                }

                @Override
                public void onGuideHidden() {

                    // Both activities are started from the application context, so each needs
                    // FLAG_ACTIVITY_NEW_TASK; the album activity is started second.
                    Intent intent = new Intent(MainApplication.this, MainActivity.class);
                    intent.putExtra("intent_extra_show_home", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent intentAlbum = new Intent(MainApplication.this, PhotoAlbumActivity.class);
                    intentAlbum.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    startActivity(intentAlbum);

                }

                @Override
                public void onGuideDismissed() {
                    Intent intent = new Intent(MainApplication.this, MirrorActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            };


            // Each screen change is handed to a Handler created inside onReceive, which runs on
            // the main thread, so the monitor call happens after onReceive has returned.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                                ScreenStateMonitor.onScreenOff();
                            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                                ScreenStateMonitor.onScreenOn();
                            }
                        }
                    });
                }
            }, filter);


            // The remote-config provider is set before the configuration check, which runs 10,000
            // ms later on mainHandler.
            RemoteConfig.setProvider(new TopicIdProvider());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppConfigChecker.verifyConfiguration();
                }
            }, 10 * 1000);


            // The toggle progress is applied now and again 30,000 ms later, re-reading the remote
            // flag so a value that changed in between is used; the two argument lists differ only
            // in their fifth value.
            if (RemoteConfig.getBoolean("Toggle", "toggle_notification_camera_place_icon_type", true)) {
                NotificationToggleManager.getInstance().updateProgress(1, 2, 3, 4, 5, 6, 7);
            } else {
                NotificationToggleManager.getInstance().updateProgress(1, 2, 3, 4, 8, 6, 7);
            }


            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RemoteConfig.getBoolean("Toggle", "toggle_notification_camera_place_icon_type", true)) {
                        NotificationToggleManager.getInstance().updateProgress(1, 2, 3, 4, 5, 6, 7);
                    } else {
                        NotificationToggleManager.getInstance().updateProgress(1, 2, 3, 4, 8, 6, 7);
                    }
                }
            }, 30 * 1000);

            int versionCode = AppContext.versionInfo.versionCode;
            // Computed once and remembered by the checked flag: version codes 1 to 15 store true,
            // so 12 gives true while 0 and 16 give false.
            if (!SettingsStore.getInstance().getBoolean("version_checker_black_checked", false)) {
                if (versionCode > 0 && versionCode < 16) {
                    SettingsStore.getInstance().putBoolean("version_checker_black", true);
                } else {
                    SettingsStore.getInstance().putBoolean("version_checker_black", false);
                }
                SettingsStore.getInstance().putBoolean("version_checker_black_checked", true);
            }

            ChargingModuleHelper.setManualUseChecker(ManualUseDetector::isManualUse);

            final AppLockManager lockManager = AppLockManager.getInstance();
            // The app-lock promotion alarm is set only while it has not been shown and no password
            // exists. The delay is what remains of 30 minutes since the stored alarm time, at
            // least 30 ms: 10 minutes since gives 20 minutes, 45 minutes since gives 30 ms. A
            // missing time defaults to now, giving the full 30 minutes.
            if (!SettingsStore.getInstance().getBoolean("hasAppLockRecommendPushShowed", false) && !AppLockProvider.isPasswordAlreadySet()) {
                final AlarmManager alarmManager = (AlarmManager) AppContext.getContext().getSystemService(ALARM_SERVICE);

                long lastAppLockAlarmTime = SettingsStore.getInstance().getLong("lastAppLockAlarmTime", System.currentTimeMillis());
                long now = System.currentTimeMillis();
                long configDelayTime = TimeUnit.MINUTES.toMillis(30);
                long appLockDelayTime = now - lastAppLockAlarmTime >= configDelayTime ? 0 : configDelayTime - (now - lastAppLockAlarmTime);
                if (appLockDelayTime < 30) {
                    appLockDelayTime = 30;
                }
                Intent alarmRepeatIntent = new Intent(AppContext.getContext(),
                        AppLockPushReceiver.class);
                // Request code 1000 keeps this PendingIntent apart from the organizer's, which
                // uses 1001; the lock manager holds it.
                lockManager.pendingIntent = PendingIntent.getBroadcast(
                        AppContext.getContext(), 1000,
                        alarmRepeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                            + appLockDelayTime, lockManager.pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // The organizer's filter, in the process that runs NotificationMonitor.
            OrganizerNotificationListener.instance = new OrganizerNotificationListener();
            NotificationOrganizer.init();

            OrganizerManager organizerManager = OrganizerManager.getInstance();
            // Same scheduling as the app-lock alarm, but only while the organizer push has not
            // been shown and OrganizerPermission.isSupported() is false.
            if (!SettingsStore.getInstance().getBoolean("hasOrganizerRecommendPushShowed", false) && !OrganizerPermission.isSupported()) {
                final AlarmManager alarmManager = (AlarmManager) AppContext.getContext().getSystemService(ALARM_SERVICE);
                long lastOrganizerAlarmTime = SettingsStore.getInstance().getLong("lastOrganizerAlarmTime", System.currentTimeMillis());
                long now = System.currentTimeMillis();
                // The interval is read from config in minutes, 0 when missing; an interval of 0
                // always yields the 30 ms minimum delay.
                long configInterval = TimeUnit.MINUTES.toMillis(ConfigManager.getInt(0, "Application", "Modules", "NotificationOrganizer", "RecommendRule", "Push", "IntervalMinutesFromFirstUse"));
                long organizerDelayTime = now - lastOrganizerAlarmTime >= configInterval ? 0 : configInterval - (now - lastOrganizerAlarmTime);
                if (organizerDelayTime < 30) {
                    organizerDelayTime = 30;
                }
                Intent alarmRepeatIntent = new Intent(AppContext.getContext(),
                        NotificationOrganizerReceiver.class);
                organizerManager.pendingIntent = PendingIntent.getBroadcast(
                        AppContext.getContext(), 1001,
                        alarmRepeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                            + organizerDelayTime, organizerManager.pendingIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // The app-lock promotion topic and event names are set both here and in the work
            // process below.
            setAppLockTopics();
            // The lock restores itself in the process that runs the app's screens.
            AppLockController.getInstance();

            AdPreloadManager.getInstance();

            // The alert's direction and button text come from two variation topics, and each shown
            // alert and button click is logged under both topics.
            AlertListenerHolder.getInstance().listener = new AlertListenerHolder.Listener() {
                @Override
                public boolean shouldSlideIn() {
                    return AutopilotFacade.getBooleanVariation("topic-6xwfr7y59",
                            "show_from_bottom", false);
                }

                @Override
                public String getImproveButtonText() {
                    return AutopilotFacade.getStringVariation("topic-6xydg38vj",
                            "button_text", getResources().getString(R.string.av));
                }

                @Override
                public void onAlertShown() {
                    EventTracker.logTopicEvent("topic-6xydg38vj", "alert_showed");
                    EventTracker.logTopicEvent("topic-6xwfr7y59", "alert_showed");
                }

                @Override
                public void onImproveClicked() {
                    EventTracker.logTopicEvent("topic-6xydg38vj", "button_clicked");
                    EventTracker.logTopicEvent("topic-6xwfr7y59", "button_clicked");
                }
            };

            AppUsageScanner.ScannerHolder.getInstance().startAppMonitor();

        } else {
            // Strips the package prefix, so "com.priledor.style.picscollage:work" becomes "work".
            // Only a process whose remaining name contains "work" is set up here; other secondary
            // processes get just the common setup before the branch.
            String processName = currentProcessName.replace(packageName + ":", "");
            if (processName.contains("work")) {
                AdSdkManager.SingletonHolder.getInstance().initialize(this);
                // The PermanentUtils switches are set before any further setup in this process,
                // with its callback and feedback URL cleared.
                PermanentUtils.proxyGuardByOreoService = true;
                PermanentUtils.proxyGuardByAssistantProcess = false;
                PermanentUtils.proxyGuardByAccountSync = false;
                PermanentUtils.proxyGuardByNativeProcess = true;
                PermanentUtils.proxyGuardByJobSchedule = true;
                PermanentUtils.proxyGuardByForegroundActivity = false;
                PermanentUtils.proxyGuardByWakeApp = false;
                PermanentUtils.proxyWakeAppByActivity = false;
                PermanentUtils.proxyUninstallFeedbackUrl = null;
                PermanentUtils.permanentServiceCallback = null;

                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppConfigChecker.verifyConfiguration();
                    }
                }, 10 * 1000);


                // Same configuration file and audience property as in the main process, so
                // variation lookups agree in both.
                AutopilotFacade.initialize(this, "Autopilot_10002_Config_v1_20181123_202628.json");
                AutopilotFacade.setAudienceProperty("userlevel", ConfigManager.getInt(0, "UserLevel"));

                AdUnitIds.register("Toggle_BoostDone", 1);
                AdUnitIds.register("Toggle_AfterBoostDone", 2);
                AdUnitIds.register("App_Locker", 1);

                setAppLockTopics();

                AdPreloadManager.getInstance();
            }
        }
    }


    /**
     * Each system broadcast of the attribution result is forwarded as a config-changed broadcast
     * to this package, limited to receivers holding the permission from SecurityPermissionUtils,
     * and agency info is recorded; unlike the bus path, this runs on every broadcast.
     */
    private BroadcastReceiver appsFlyerResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("hs.app.appsflyer.result".equals(intent.getAction())) {
                Intent configChangedIntent = new Intent("hs.commons.config.CONFIG_CHANGED");
                configChangedIntent.setPackage(getContext().getPackageName());
                sendBroadcast(configChangedIntent, SecurityPermissionUtils.getSecurityPermission(getContext()));
                recordAgencyInfo();
            }
        }
    };

    /**
     * False until the first attribution result arrives on the bus, and not reset in this class.
     */
    private boolean appsFlyerHandled;

    /**
     * Only a change to ACCEPTED starts the main flow; every other transition is ignored.
     */
    private void onConsentResult(GdprManager.ConsentState old, GdprManager.ConsentState now) {
        if (now == GdprManager.ConsentState.ACCEPTED) {
            startMainFlow();
        }
    }

    /**
     * Runs either straight from onCreate or later from onConsentResult, depending on the consent
     * state at start.
     */
    private void startMainFlow() {
        BuildConfigs.init(this, new CrashReporter());
    }


    /**
     * Decides per push, by its targetType and targetId, whether it may be shown. Most types look
     * up the item whose name equals targetId and return that item's own flag, and an unknown item
     * or type gives false.
     */
    private static boolean isEventEnabled(NotificationBean extras) {
        switch (extras.targetType) {
            case "Zodiac":
                return ZodiacPrefs.isNotificationEnabled();

            case "Sticker":
                List<StickerGroup> stickerGroups = StickerManager.getInstance().getStickerGroups();

                for (StickerGroup stickerGroup : stickerGroups) {
                    if (stickerGroup.name.equals(extras.targetId)) {
                        return stickerGroup.isNotificationEnabled();
                    }
                }
                return false;

            case "Filter":
                List<FilterInfo> filters = FilterRepository.getFilters();
                for (FilterInfo filterInfo : filters) {
                    if (filterInfo.filterName.equals(extras.targetId)) {
                        return filterInfo.isNotificationEnabled();
                    }
                }
                return false;
            // For quizzes the result is inverted: a matching quiz gives true when it is not
            // enabled, and true is also returned when no quiz matches.
            case "FunnyQuiz":
                List<Quiz> quizList = FunnyQuizManager.getQuizzes();
                for (Quiz quiz : quizList) {
                    if (quiz.code.equals(extras.targetId)) {
                        return !quiz.enabled;
                    }
                }
                return true;

            case "Challenge":
                return false;

            case "LiveSticker":
                List<LiveSticker> list = LiveStickerManager.getInstance().getAllStickers();
                for (LiveSticker sticker : list) {
                    if (TextUtils.equals(sticker.name, extras.targetId)) {
                        return sticker.isNotificationEnabled();
                    }
                }
                return false;

            default:
                return false;
        }
    }


    /**
     * Each promo push sets the launcher badge count to 1 through ShortcutBadger, rather than
     * adding to an earlier count.
     */
    private void onPromoEvent(NotificationBean extras) {
        ShortcutBadger.applyCount(getApplicationContext(), 1);
    }


    private static final String PREF_KEY_AGENCY_INFO_RECORD_TIME = "AgencyInfoRecordTime";

    /**
     * Logs install attribution at most once per calendar day: organic installs return at once, and
     * so does a stored time that falls today. Otherwise it logs the event, stores now and posts
     * itself again 86,400,000 ms later, so the record repeats daily while the process lives. A
     * stored 0 is the epoch, never today, so the first non-organic call logs.
     */
    private void recordAgencyInfo() {
        Analytics.AgencyInfo agencyInfo = Analytics.getAgencyInfo(this);
        if (agencyInfo.isOrganic) {
            return;
        }

        if (DateUtils.isToday(SettingsStore.getInstance()
                .getLong(PREF_KEY_AGENCY_INFO_RECORD_TIME, 0))) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        String installType = agencyInfo.installType.name();
        String agencyInfoString = installType + "|" + agencyInfo.agencyName + "|" + agencyInfo.adSet;
        params.put("ad_set", agencyInfo.adSet);
        params.put("ad_set_id", agencyInfo.adSetId);
        params.put("ad_id", agencyInfo.adId);
        params.put("install_type", installType);
        params.put("publisher_debug_info", agencyInfoString);
        Analytics.logEvent("Agency_Info", "install_type", installType, "campaign_id", agencyInfo.campaignId + "",
                "user_level", "" + ConfigManager.getString("not_configured", "UserLevel"));
        SettingsStore.getInstance()
                .putLong(PREF_KEY_AGENCY_INFO_RECORD_TIME, System.currentTimeMillis());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordAgencyInfo();
            }
        }, 24 * 60 * 60 * 1000L);
    }

    @Override
    public void onTerminate() {
        EventBus.unsubscribe(configListener);
        super.onTerminate();
    }

    /**
     * MultiDex.install runs right after super and before onCreate, so classes in secondary dex
     * files can load for everything in onCreate on platforms without native multidex support.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    /**
     * Turns a home-key press into app reactions: the tip manager is told first, a press that
     * ClickDebouncer counts as a double click stops there, and the rest depends on whether the app
     * is still in the foreground.
     */
    final class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(reasonKey);
                if (reason != null) {
                    if (TextUtils.equals(reason, homeKeyValue)) {
                        HomeButtonTipManager.getInstance(context).onHomeKeyPressed();
                        if (ClickDebouncer.isDoubleClick()) {
                            return;
                        }

                        // With the app in the background the quit is logged, the assistive key
                        // attaches if its guide is allowed, and the survey notification is tried
                        // once per session, with the flag set only when showing it succeeds.
                        if (!AppForegroundTracker.isAppInForeground(context)) {
                            Analytics.logEvent("quit_app", "quit_way", "home");
                            if (AssistiveKeyManager.getInstance().isGuideAllowed()) {
                                AssistiveKeyManager.getInstance().attach();
                            }
                            if (!SurveyMonkeyAlert.getShown() &&
                                    SurveyMonkeyAlert.showSurveyNotification()) {
                                SurveyMonkeyAlert.setShown(true);
                            }
                        } else {
                            AssistiveKeyManager.getInstance().removeGuideMask();
                        }
                    }
                }
            }
        }
    }

    /**
     * Supplies one fixed topic and the event names for app-lock promotion logging; each call
     * installs a new instance in place of any earlier one.
     */
    private void setAppLockTopics() {
        AppLockManager.getInstance().promotionInfo = new AppLockManager.PromotionInfo() {

            @Override
            public String getTopic() {
                return "topic-6x2pt8j90";
            }

            @Override
            public String getSwitchEvent() {
                return "applock_switch";
            }

            @Override
            public String getAlertViewEvent() {
                return "applock_alert_view";
            }

            @Override
            public String getAlertClickEvent() {
                return "applock_alert_click";
            }

            @Override
            public String getPushViewEvent() {
                return "applock_push_view";
            }

            @Override
            public String getPushClickEvent() {
                return "applock_push_click";
            }

            @Override
            public String getEnableSuccessEvent() {
                return "applock_enable_successed";
            }

            @Override
            public String getUnlockPageViewEvent() {
                return "applock_unlock_page_view";
            }

            @Override
            public String getGuideShowEvent() {
                return "applock_guide_show";
            }

            @Override
            public String getGuideClickedEvent() {
                return "applock_guide_clicked";
            }

            @Override
            public String getDonePageViewEvent() {
                return "applock_donepage_promote_view";
            }

            @Override
            public String getDonePageEnableClickedEvent() {
                return "applock_donepage_promote_enable_clicked";
            }
        };
    }
}
