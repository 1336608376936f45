/*
 * Base done-page screen that reads entry extras and logs start events. In onCreate it decides
 * whether to divert to a shake guide, an app-lock entrance or a secondary scan; otherwise it
 * prepares an interstitial controller. It registers two receivers that onDestroy unregisters.
 * onPostCreate bumps a visit counter that DonePageAlertPlacement reads. Subclasses supply the
 * content name through dismissDialog(), which is logged with most events.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.bridazo.test.module.shakeboost.ShakeBoostGuideFullScreenActivity;

import java.util.List;

public abstract class BaseDonePageActivity extends BaseActivity2 {
    public boolean flagged = false;
    /**
     * 入口模块
     */
    public String moduleName;
    /**
     * Entry origin from the intent; it is non-null after onCreate, because a missing or empty
     * extra becomes "".
     */
    public String origin;
    protected String toolbarTitle;
    protected CharSequence labelTitle;
    protected CharSequence labelSubtitle;
    /**
     * Ad placement keys for this page, chosen near the end of onCreate by whether the origin is a
     * charging action. They stay null when onCreate returns early.
     */
    public String toggleKey;
    protected String afterToggleKey;
    /**
     * Interstitial controller for this page. It is null for premium users and when onCreate
     * diverts to another screen before reaching the ad setup.
     */
    public DoneInterstitialController donePageContent;
    /**
     * Logs only when the close-system-dialogs broadcast carries the reason "homekey"; other
     * reasons, or none, are ignored.
     */
    private BroadcastReceiver homeKeyReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        EventLogger.logEvent("DonePage_SysHome_Clicked");
                    }
                }
            }
        }
    };

    /**
     * Bound to the creating thread's looper; onPause clears whatever onResume posts here.
     */
    private Handler handler = new Handler();
    private BroadcastReceiver enterBackgroundReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered before any early return in onCreate, which keeps the two
        // unregisterReceiver calls in onDestroy balanced. Any broadcast of this action finishes
        // the page.
        registerReceiver(enterBackgroundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                BaseDonePageActivity.this.finish();
            }
        }, new IntentFilter("com.kc.action.enter_background"));

        Intent intent = getIntent();
        moduleName = intent.getStringExtra("EXTRA_KEY_MODULE_NAME");
        origin = intent.getStringExtra("EXTRA_KEY_ORIGIN");
        if (TextUtils.isEmpty(origin)) {
            origin = "";
        }
        // Origin-specific start events are logged only when the matching tracker has a config
        // loaded.
        if (TextUtils.equals(origin, "charging_improver") || TextUtils.equals(origin, "charging_push")) {
            // charge报告
            if (ChargeAssistantManager.getInstance().config != null) {
                EventTracker.logTopicEvent(ChargeAssistantManager.getInstance().config.getCategory(), ChargeAssistantManager.getInstance().config.getDonePageEvent());
            }
        } else if (TextUtils.equals(origin, "boost_from_shake")){
            // shake手机加速、优化
            EventTracker.logEvent("shaketoboost_donepage_started");
            if (ShakeToBoostTracker.getInstance().config != null) {
                EventTracker.logTopicEvent(ShakeToBoostTracker.getInstance().config.category(), ShakeToBoostTracker.getInstance().config.donePageStartedEvent());
            }
        }

        toolbarTitle = intent.getStringExtra("EXTRA_KEY_TOOLBAR_TITLE");
        labelTitle = intent.getCharSequenceExtra("EXTRA_KEY_LABEL_TITLE");
        labelSubtitle = intent.getCharSequenceExtra("EXTRA_KEY_LABEL_SUBTITLE");

        // When only a subtitle was given, it is promoted to the title and the subtitle is emptied,
        // so a single label shows as the title.
        if (TextUtils.isEmpty(labelTitle) && !TextUtils.isEmpty(labelSubtitle)) {
            labelTitle = labelSubtitle;
            labelSubtitle = "";
        }

        Logger.debug("DONE_PAGE_CONTENT_BASE", "onCreate(), class = " + getClass().getSimpleName()
                + ", entrance = " + moduleName
                + ", toolbar = " + toolbarTitle
                + ", title = " + labelTitle
                + ", subtitle = " + labelSubtitle);

        EventLogger.logEvent("DonePage_Started", "Entrance", moduleName,
                "Content", dismissDialog(), "origin", origin,
                "IsNetworkConnected", String.valueOf(DeviceUtils2.isNetworkConnected()));
        RemoteConfig.log("done_page_view");
        boolean isFromCharging = intent.getBooleanExtra("EXTRA_KEY_IS_FROM_CHARGING", false);
        if (!isFromCharging) {
            String reportToggleName = "";
            // A null module name switches on "" because switching on a null String throws. Only
            // the four known modules map to a report name. For example, "CpuCooler" reports
            // noti_toggle_cpu_done_page_started plus the generic started value.
            switch (moduleName == null ? "" : moduleName) {
                case "BatterySaver":
                    reportToggleName = "battery";
                    break;
                case "CpuCooler":
                    reportToggleName = "cpu";
                    break;
                case "JunkClean":
                    reportToggleName = "clean";
                    break;
                case "MemoryBoost":
                    reportToggleName = "boost";
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(reportToggleName)) {
                RemoteConfig.reportValue("Toggle", "noti_toggle_" + reportToggleName + "_done_page_started");
                RemoteConfig.reportValue("Toggle", "noti_toggle_done_page_started");
            }
        }
        if (TextUtils.equals(origin, "CardList")) {
            EventLogger.logEvent("DonePage_Started_FromCardList", "Entrance", moduleName,
                    "Content", dismissDialog(), "origin", origin,
                    "IsNetworkConnected", String.valueOf(DeviceUtils2.isNetworkConnected()));
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver2, filter);

        // The view counter grows only for toggle-style origins, but it is read below for every
        // origin. Other entries therefore see the count left by earlier toggle visits.
        if (isToggleOrigin()) {
            int viewedTimes = SettingsStore.getInstance().getInt("DONE_PAGE_VIEW_TIMES", 0);
            SettingsStore.getInstance().putInt("DONE_PAGE_VIEW_TIMES", viewedTimes + 1);
        }
        int showCount = SettingsStore.getInstance().getInt("DONE_PAGE_VIEW_TIMES", 0);
        Logger.debug("DONE_PAGE_CONTENT_BASE", "DonePage_Started, Entrance = " + moduleName + ", content = " + dismissDialog() + " showCount: " + showCount);
        // On the first counted view, the shake guide opens for result with request code 1 and
        // onCreate stops, leaving toggleKey and donePageContent unset.
        if (showCount == 1 && ShakeBoostGuideUtils.shouldShowGuide(this)) {
            Intent shakeGuideIntent = new Intent(this, ShakeBoostGuideFullScreenActivity.class);
            shakeGuideIntent.putExtra("shake_boost_guide_page_from", "donepage");
            IntentUtils2.addNewTaskFlagIfNeeded(this, shakeGuideIntent);
            startActivityForResult(shakeGuideIntent, 1);
            return;
        }
        // On the second toggle view, if the app-lock recommendation is on and no password exists,
        // the page hands off to the app-lock entrance instead.
        if (isToggleOrigin() && SettingsStore.getInstance().getInt("DONE_PAGE_VIEW_TIMES", 0) == 2 && AppLockRecommendHelper.isRecommendRuleEnabled() && !AppLockProvider.isPasswordAlreadySet()) {
            BoostLauncher.launchEntrance(this, "donePage");
            return;
        }
        ToggleAdManager.Config adConfig = ToggleAdManager.getInstance().config;
        // The flag defaults to false, so ads need both a loaded config and a true remote value.
        boolean adValid = adConfig != null && AutopilotFacade.getBooleanVariation(adConfig.getCategory(), adConfig.getShowAdKey(), false);
        // Fires when the view count equals the configured count (default 1) and the organizer is
        // not supported. With the default of 1, this is the first toggle view unless the shake
        // guide claimed it. Each inner branch launches the secondary scan, either directly or from
        // the ad's close or show-failure callback.
        if (isToggleOrigin() && RecommendHelper.isRecommendEnabled() && SettingsStore.getInstance().getInt("DONE_PAGE_VIEW_TIMES", 0) == ConfigManager.getInt(1, "Application", "Modules", "NotificationOrganizer", "RecommendRule", "DonePage", "ShowInDonePageCount") && !OrganizerPermission.isSupported()) {
            if (adValid) {
                AdEventLogger.logChance("Toggle_AfterBoostDone");
                // Only the first returned ad is shown; a null or empty list starts the scan at
                // once.
                final List<AdBase> ads = AdUnitIds.getAds("Toggle_AfterBoostDone", 2);
                if (ads != null && ads.size() > 0) {
                    final AdBase ad = ads.get(0);
                    ad.listener = new AdBase.AdEventListener() {
                        @Override
                        public void onShowFailed(AdError2 errorResult) {
                            BoostLauncher.launchSecondaryScan(BaseDonePageActivity.this, "donePage");
                        }

                        @Override
                        public void onShow() {
                            AdEventLogger.logShow("Toggle_AfterBoostDone");
                        }

                        @Override
                        public void onClick() {
                            AdEventLogger.logClick("Toggle_AfterBoostDone");
                        }

                        @Override
                        public void onClose() {
                            BoostLauncher.launchSecondaryScan(BaseDonePageActivity.this, "donePage");
                        }
                    };
                    ad.doShow();
                } else {
                    BoostLauncher.launchSecondaryScan(this, "donePage");
                }
            } else {
                BoostLauncher.launchSecondaryScan(this, "donePage");
            }
            return;
        }
        // Charging origins use their own placement keys and also report a charge-report view.
        if (ChargingModuleHelper.isChargingAction(origin)) {
            toggleKey = "Toggle_BoostDone_Charging";
            afterToggleKey = "Toggle_AfterBoostDone_Charging";
            RemoteConfig.reportValue("ChargeReport", "done_page_show");
        } else {
            toggleKey = "Toggle_BoostDone";
            afterToggleKey = "Toggle_AfterBoostDone";
        }
        AdEventLogger.logChance(afterToggleKey);
        // The controller is built from the module, content name and origin, and its placement use
        // is recorded right away.
        donePageContent = AdManager.getInstance().isPremium() ? null : new DoneInterstitialAd(this, moduleName, dismissDialog(), origin);
        if (donePageContent != null) {
            donePageContent.recordPlacementUse();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the shake guide started in onCreate; a successful result closes this
        // page too.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Origins counted as toggle entrances: the toggle and tools entrance values, push and bubble.
     */
    private boolean isToggleOrigin() {
        return TextUtils.equals("ENTRANCE_VALUE_TOGGLE", origin) || TextUtils.equals("push", origin)
                || TextUtils.equals("bubble", origin) || TextUtils.equals("ENTRANCE_VALUE_TOOLS", origin);
    }

    /**
     * Name of the content this page shows, sent as the Content value in logged events.
     */
    protected abstract String dismissDialog();

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver2);
        unregisterReceiver(enterBackgroundReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (TextUtils.equals(moduleName, "MemoryBoost") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 5000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every callback and message on this handler, including the delayed task posted in
        // onResume.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // make sure the alert placement singleton is created
        DonePageAlertPlacement.SingletonHolder.getInstance();
        // This shared store counts done-page entries, and DonePageAlertPlacement reads it to
        // decide availability; for example, the first entry makes it 1.
        SettingsStore placementStore = SettingsStore.createWithName(AppContext.getInstance(), "optimizer_done_page_alert_placement");
        placementStore.putInt("PREF_KEY_ENTER_DONE_PAGE_COUNT", placementStore.getInt("PREF_KEY_ENTER_DONE_PAGE_COUNT", 0) + 1);
    }

    @Override
    public void onBackPressed() {
        EventLogger.logEvent("DonePage_SysBack_Clicked");
        // When the page was not reached from tools, the tools screen starts first. That happens
        // only if an activity in this package resolves the "toggle_tools" action, so an intent
        // nobody handles is never started.
        if (BoostLauncher.isNotFromTools()) {
            Intent launchToolsIntent = new Intent();
            launchToolsIntent.setAction("toggle_tools");
            launchToolsIntent.setPackage(getPackageName());
            PackageManager pm = getPackageManager();
            List list = pm.queryIntentActivities(launchToolsIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (!list.isEmpty()) {
                startActivity(launchToolsIntent);
            }
        }
        super.onBackPressed();
    }

    /**
     * Final, so subclasses cannot change what a full-page click logs.
     */
    public final void reportFullPageClicked() {
        EventLogger.logEvent("DoneFullPage_Clicked", "Entrance", moduleName, "Content", dismissDialog());
        Logger.debug("DONE_PAGE_CONTENT_BASE", "DoneFullPage_Clicked, Entrance = " + moduleName + ", Content = " + dismissDialog());
    }
}
