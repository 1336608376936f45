/*
 * Runs a charging-improvement screen: after the title bar's first layout pass it shows a rotating
 * scan arc while an app usage scan runs, and keeps that scan view up for at least five seconds.
 * The filtered results go into pendingApps and are handed to a memory cleaner. A self-restarting
 * animator set then drains that list in batches of up to six icons and drives a percentage
 * progress bar, ending on a done view. The content slot holds either a recommendation card or a
 * native ad. The header buttons either finish the activity or open a dialog that turns the feature
 * off, and onDestroy stops the scan, pending callbacks, animators and the ad.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppUsageInfo;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;

import java.util.ArrayList;
import java.util.List;

public class ChargingImproverRadicalActivity extends ThemedActivity {
    /**
     * Posts the delayed scan-dismiss runnables; onDestroy clears every callback on it, so a
     * pending dismissal never fires after destruction.
     */
    Handler handler = new Handler();
    /**
     * Spins the scan arc; it is cancelled in doneAnimIn's end listener or in onDestroy.
     */
    ValueAnimator scanAnimator;
    /**
     * Fades the scan group out once results arrive; its end listener starts the whole clean
     * sequence, so it must be stripped of listeners before cancelling.
     */
    ValueAnimator scanDismissAnimator;
    ViewGroup doneLayout;
    ViewGroup appsLayout;
    ViewGroup cleanLayout;
    ImageView cleanScanImage;
    ProgressBar progressBar;
    TextView progressDescriptionText;
    /**
     * Animates the progress text and bar for one batch; it is cancelled and replaced at the start
     * of each batch.
     */
    ValueAnimator appsAnimator;

    /**
     * Percent already reached before the current batch; lastStep is the percent the current batch
     * adds on top of it.
     */
    float progressValue;
    float lastStep;
    /**
     * Set on the first scan-line start so the progress views are made visible only once, not on
     * every batch.
     */
    boolean cleanStarted;
    /**
     * App count at the start of cleaning, used as the denominator of every progress step while
     * pendingApps shrinks.
     */
    int totalCleanCount;

    /**
     * Queue of apps to clean, filled from the scan results; the batch logic removes icons from its
     * front until it is empty, which ends the loop.
     */
    List<HSAppMemory> pendingApps = new ArrayList<>();

    /**
     * Layout for every icon in a batch except the last, which uses lastIconParams: the same width
     * but no right margin.
     */
    LinearLayout.LayoutParams appIconParams;
    LinearLayout.LayoutParams lastIconParams;
    AnimatorSet cleanAnimatorSet;
    /**
     * Built lazily on the first settings tap and reused; both dialog buttons null it after
     * dismissing, so the next tap builds a fresh dialog.
     */
    Dialog closeDialog;
    /**
     * Stays null unless the ad branch in onCreate runs, hence the null check in onDestroy.
     */
    private NativeAdView expressAd;

    @Override
    public final int getThemeResId() {

        return AppResources.StyleRes.TranslucentTheme;
    }

    /**
     * Wires the header buttons, fills the content slot with a recommendation or an ad, hides
     * doneLayout, and starts the scan only after layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("ChargingImproverRadicalActivityLog", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_charging_improver_activity_radical);
        ImageView titleHome = (ImageView) findViewById(AppResources.ViewIds.title_home);
        titleHome.setImageResource(AppResources.DrawableRes.charging_battery_ic);
        ImageView titleClose = (ImageView) findViewById(AppResources.ViewIds.title_close);
        titleClose.setImageResource(AppResources.DrawableRes.acb_phone_alert_call_close);
        // Closing here only logs and finishes; the feature stays enabled.
        titleClose.setOnClickListener(v -> {
            EventLogger.logEvent("ChargingImprover_X_Click");
            finish();
        });
        ImageView titleSetting = (ImageView) findViewById(AppResources.ViewIds.title_setting);
        titleSetting.setImageResource(AppResources.DrawableRes.alert_menu_btn);
        titleSetting.setColorFilter(AppContext.getContext().getResources().getColor(AppResources.ColorRes.black_24_transparent), PorterDuff.Mode.SRC_IN);
        titleSetting.setOnClickListener(v -> {
            // The dialog and its listeners are created only when no cached dialog exists; every
            // later tap just shows the cached one.
            if (closeDialog == null) {
                closeDialog = new Dialog(ChargingImproverRadicalActivity.this, AppResources.StyleRes.dialog);
                closeDialog.setContentView(AppResources.LayoutRes.charging_module_alert_close_charge_screen);
                TextView title = (TextView) closeDialog.findViewById(AppResources.ViewIds.close_alert_title);
                TextView msg = (TextView) closeDialog.findViewById(AppResources.ViewIds.close_alert_msg);

                title.setText(AppResources.StringRes.disable_charging_improver_title);
                msg.setText(AppResources.StringRes.disable_charging_improver_msg);

                View btnCancel = closeDialog.findViewById(AppResources.ViewIds.alert_cancel);
                View btnOff = closeDialog.findViewById(AppResources.ViewIds.alert_close);

                btnCancel.setOnClickListener(cancelView -> {
                    // Ignores a click that arrives after the dialog has already been dismissed and
                    // cleared.
                    if (closeDialog == null) {
                        return;
                    }
                    DialogUtils.dismiss(closeDialog);
                    closeDialog = null;
                });

                // Turning off records the disable and close stats, unregisters the screen-off
                // listener and disables the charging screen with reason "Alert" before finishing.
                btnOff.setOnClickListener(closeView -> {
                    if (closeDialog == null) {
                        return;
                    }
                    DialogUtils.dismiss(closeDialog);
                    closeDialog = null;
                    PushStats.getInstance();
                    PushStats.recordDisable();
                    PushStats.getInstance();
                    PushStats.recordAlertClose();
                    ChargingAlertManager.instance.unregisterScreenOffListener();
                    ChargingScreenHelper.setEnabled(false, "Alert");
                    ChargingImproverRadicalActivity.this.finish();
                });
                // The two buttons get the same selector helper with the 8dp value and 0 swapped
                // between its two arguments.
                btnCancel.setBackgroundDrawable(DrawableUtils.createSelectorDrawable(0F, DisplayUtils.dpToPx(8)));
                btnOff.setBackgroundDrawable(DrawableUtils.createSelectorDrawable((float) DisplayUtils.dpToPx(8), 0F));
            }
            DialogUtils.show(closeDialog);
            EventLogger.logEvent("ChargingImprover_Settings_Click");
        });

        // A recommendation wins over the ad: a card is shown only for "AppLock" or
        // "NotificationOrganizer". Any other value goes to the ad branch, including null, since
        // equals is called on the literal.
        String recommendType = ContentRecommendManager.getRecommendContent("Charge");
        if ("AppLock".equals(recommendType) || "NotificationOrganizer".equals(recommendType)) {
            ViewGroup recommendContentLayout = (ViewGroup) findViewById(AppResources.ViewIds.charging_improver_ad_content_layout);
            recommendContentLayout.setVisibility(View.VISIBLE);
            View recommendView;
            TextView actionButtonTv;
            // By the outer test, any value that is not "AppLock" here is "NotificationOrganizer".
            if ("AppLock".equals(recommendType)) {
                recommendView = View.inflate(this, AppResources.LayoutRes.active_applocker_layout, null);
                String appLockDefaultTitle = getString(AppResources.StringRes.recommend_applock_title);
                TextView title = (TextView) recommendView.findViewById(AppResources.ViewIds.iv_title);
                actionButtonTv = (TextView) recommendView.findViewById(AppResources.ViewIds.iv_active);
                // Remote config supplies the title and button text, with the local strings as
                // defaults when no value is configured.
                title.setText(RemoteConfig.getString("RecommendAppLocker", "title_text", appLockDefaultTitle));
                actionButtonTv.setText(RemoteConfig.getString("RecommendAppLocker", "button_text", getString(AppResources.StringRes.active)));

                RemoteConfig.reportValue("RecommendAppLocker", "alert_showed");
                EventTracker.logEvent("applock_chargeImprover_view");
            } else {
                recommendView = View.inflate(this, AppResources.LayoutRes.active_notifications_layout, null);
                String appNotificationDefaultTitle = getString(AppResources.StringRes.recommend_organizer_title);
                TextView title = (TextView) recommendView.findViewById(AppResources.ViewIds.iv_title);
                actionButtonTv = (TextView) recommendView.findViewById(AppResources.ViewIds.iv_active);
                title.setText(RemoteConfig.getString("RecommendOrganizer", "title_text", appNotificationDefaultTitle));
                actionButtonTv.setText(RemoteConfig.getString("RecommendOrganizer", "button_text", getString(AppResources.StringRes.active)));

                RemoteConfig.reportValue("RecommendOrganizer", "alert_showed");
                EventTracker.logEvent("noti_chargeImprover_view");
            }
            // The green hook view is shown only alongside a recommendation card.
            final View greenHook = findViewById(AppResources.ViewIds.charging_improve_hook_layout);
            greenHook.setVisibility(View.VISIBLE);
            actionButtonTv.setBackground(DrawableUtils.createColorResDrawable(AppResources.ColorRes.charging_green));
            // recommendType is captured so onActionClick can route the tap to the matching
            // launcher.
            actionButtonTv.setOnClickListener(v -> onActionClick(recommendType, v));
            recommendContentLayout.addView(recommendView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Records that this type was recommended for "Charge", which can change what
            // getRecommendContent returns next time.
            ContentRecommendManager.markContentRecommended("Charge", recommendType);
        } else {
            // Ads load only for non-premium users and when the ShowAd config flag, which defaults
            // to true, is set.
            if (!AdManager.getInstance().isPremium() && ConfigManager.getBoolean(true, new String[]{"Application", "Modules", "Charge", "PlugInChargeBoost", "ShowAd"})) {
                Logger.log("ChargingImproverRadicalActivityLog", "updateExpressAd()");
                final FrameLayout layout = (FrameLayout) findViewById(AppResources.ViewIds.charging_improver_ad_content_layout);
                // The container is sized to 270dp with a 10dp top margin before any ad loads;
                // onAdReady is what makes it visible.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(270));
                layoutParams.topMargin = DisplayUtils.dpToPx(10);
                layout.setLayoutParams(layoutParams);

                AdEventLogger.logChance("Charging_Improver");

                expressAd = new NativeAdView(this, "Charging_Improver");
                // setAutoSwitchAd(0) and the custom layout are configured before the listeners are
                // attached.
                expressAd.setAutoSwitchAd(0);
                // The custom layout resource and six view ids of that layout are passed through
                // the statistics object's fields.
                AdStatistics statistics = new AdStatistics(AppResources.LayoutRes.charging_express_ad);
                statistics.loads = AppResources.ViewIds.action;
                statistics.shows = AppResources.ViewIds.choice;
                statistics.failures = AppResources.ViewIds.subtitle;
                statistics.closes = AppResources.ViewIds.icon;
                statistics.errors = AppResources.ViewIds.primary;
                statistics.clicks = AppResources.ViewIds.title;
                expressAd.setCustomLayout(statistics);
                // onAdDisplayed logs the AD_Show event and onAdShown2 logs the AD_Click event.
                expressAd.setExpressAdViewListener(new ExpressAdView2.ExpressAdViewListener() {
                    @Override
                    public void onAdDisplayed(ExpressAdView2 nativeAdView) {
                        Logger.log("ChargingImproverRadicalActivityLog", "onAdShown()");
                        EventLogger.logEvent("ChargingImprover_AD_Show");
                    }

                    @Override
                    public void onAdShown2(ExpressAdView2 nativeAdView) {
                        Logger.log("ChargingImproverRadicalActivityLog", "onAdClicked()");
                        EventLogger.logEvent("ChargingImprover_AD_Click");
                    }
                });

                expressAd.setSwitchListener(new ExpressAdView2.SwitchListener() {
                    @Override
                    public void onAdLoaded(ExpressAdView2 adView, AdError2 errMsg) {

                    }

                    @Override
                    public void onAdReady(ExpressAdView2 adView) {
                        layout.setVisibility(View.VISIBLE);
                        layout.removeAllViews();
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        int margin = DisplayUtils.dpToPx(10);
                        params.setMargins(margin, margin, margin, margin);
                        layout.addView(adView, params);
                        adView.switchAdInitiative();
                    }
                });
            }
        }
        // doneLayout starts fully transparent; later either doneAnimIn or showDoneView(false)
        // fades it in.
        doneLayout = (ViewGroup) findViewById(AppResources.ViewIds.radical_clean_done_layout);
        doneLayout.setAlpha(0F);
        appsLayout = (ViewGroup) doneLayout.findViewById(AppResources.ViewIds.clean_apps_layout);

        // The scan starts after the first layout pass so that view widths read during the clean
        // setup are measured. The listener removes itself so startScan runs once, using the newer
        // removal method on API levels above 15.
        titleHome.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    titleHome.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    titleHome.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                startScan();
            }
        });
    }

    /**
     * Tears down in an order that keeps end listeners from restarting work: the dialog first, then
     * the scanner, the posted callbacks, the animators and the ad.
     */
    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving its activity.
        if (closeDialog != null) {
            DialogUtils.dismiss(closeDialog);
            closeDialog = null;
        }
        super.onDestroy();
        // Stops the scan so neither scan callback runs against a destroyed activity.
        AppUsageScanner.ScannerHolder.getInstance().stopScan();
        if (handler != null) {
            // A null token removes every posted runnable, including the delayed
            // scanDismissAnimator start.
            handler.removeCallbacksAndMessages(null);
        }
        if (scanAnimator != null) {
            // Listeners are removed before cancel because cancel triggers onAnimationEnd, which
            // for these animators would start the next stage.
            scanAnimator.removeAllListeners();
            scanAnimator.cancel();
            scanAnimator = null;
        }
        if (scanDismissAnimator != null) {
            scanDismissAnimator.removeAllListeners();
            scanDismissAnimator.cancel();
            scanDismissAnimator = null;
        }
        // Without clearing listeners, cancelling the set would run its end listener and either
        // restart the set or start finalDoneAnim.
        if (cleanAnimatorSet != null) {
            cleanAnimatorSet.removeAllListeners();
            cleanAnimatorSet.cancel();
        }
        if (expressAd != null) {
            expressAd.destroy();
        }
        // Resets the module's shown flag as the screen goes away.
        ChargingModuleHelper.resetShownFlag();
    }

    /**
     * "AppLock" launches through launchCpuCooler and any other type through launchSecondaryScan.
     * Each branch logs and reports the click, then the activity finishes.
     */
    private void onActionClick(String recommendType, View v) {
        if ("AppLock".equals(recommendType)) {
            BoostLauncher.launchCpuCooler(this, "EXTRA_VALUE_CHARGING_IMPROVER");
            EventTracker.logEvent("applock_chargeImprover_click");
            RemoteConfig.reportValue("RecommendAppLocker", "button_clicked");
        } else {
            BoostLauncher.launchSecondaryScan(this, "EXTRA_VALUE_CHARGING_IMPROVER");
            EventTracker.logEvent("noti_chargeImprover_click");
            RemoteConfig.reportValue("RecommendOrganizer", "button_clicked");
        }
        finish();
    }

    /**
     * Starts the arc animation and the app scan together; both result paths wait until at least
     * five seconds have passed since startTime before leaving the scan view.
     */
    private void startScan() {
        Logger.log("ChargingImproverRadicalActivityLog", "startScan");
        EventLogger.logEvent("ChargingImprover_Scan_Start");
        final ViewGroup scanGroup = (ViewGroup) findViewById(AppResources.ViewIds.radical_scan_layout);
        final ImageView arcView = (ImageView) scanGroup.findViewById(AppResources.ViewIds.scan_arc_view);
        scanGroup.setVisibility(View.VISIBLE);

        // One 0→1 pass over 1500 ms becomes 0→360 degrees, so the arc turns once every 1.5 s. It
        // restarts up to 1000 times unless it is cancelled earlier.
        scanAnimator = ValueAnimator.ofFloat(0, 1);
        scanAnimator.setDuration(1500);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.setRepeatCount(1000);
        scanAnimator.setRepeatMode(ValueAnimator.RESTART);
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float process = (float) animation.getAnimatedValue();
                float rotation = process * 360;
                arcView.setRotation(rotation);
            }
        });
        // Reference time for the five-second minimum display that both scan callbacks enforce.
        final long startTime = System.currentTimeMillis();
        scanAnimator.start();

        // The battery-saver filter must be set before startScan so that it applies to this scan.
        AppUsageScanner.ScannerHolder.getInstance().setAppFilter(AppFilters.buildBatterySaverFilter(false));
        AppUsageScanner.ScannerHolder.getInstance().startScan(new AppUsageScanner.ScanListener() {
            @Override
            public void onScanResult(final List<HSAppUsageInfo> scanResults) {
                Logger.log("ChargingImproverRadicalActivityLog", "onSucceeded");

                // A 100 ms alpha fade from 1 to 0; it is only built here and started by the timing
                // check below.
                scanDismissAnimator = ValueAnimator.ofFloat(1, 0);
                scanDismissAnimator.setDuration(100);
                scanDismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float process = (float) animation.getAnimatedValue();
                        scanGroup.setAlpha(process);
                    }
                });
                scanDismissAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Logger.log("ChargingImproverRadicalActivityLog", "onSucceeded : scanGroupDismiss");
                        scanGroup.setVisibility(View.INVISIBLE);
                        // With null or empty results the done view is shown with groupOnly false,
                        // which fades in the still-transparent doneLayout.
                        if (scanResults == null || scanResults.isEmpty()) {
                            Logger.log("ChargingImproverRadicalActivityLog", "onSucceeded : scan result list size is 0");
                            showDoneView(false);
                            return;
                        }

                        for (HSAppUsageInfo usageInfo : scanResults) {
                            // Keeps only entries whose running-apps score (batteryUsage) is not below 1. Because the test is
                            // negated, a NaN value is also kept.
                            if (!(usageInfo.batteryUsage < 1f)) {
                                // Only the package name of each kept entry is carried into the
                                // clean list.
                                HSAppMemory appMemory = new HSAppMemory(usageInfo.getPackageName());
                                pendingApps.add(appMemory);
                            }
                        }
                        // If every entry was filtered out, the flow is the same as for an empty
                        // scan.
                        if (pendingApps.size() == 0) {
                            Logger.log("ChargingImproverRadicalActivityLog", "onSucceeded : commonCleanList size is 0");
                            showDoneView(false);
                            return;
                        }
                        // Fixed here; pendingApps will later shrink batch by batch while this
                        // stays the denominator.
                        totalCleanCount = pendingApps.size();
                        progressValue = 0;
                        Logger.log("ChargingImproverRadicalActivityLog", "startClean");
                        cleanLayout = (ViewGroup) doneLayout.findViewById(AppResources.ViewIds.clean_layout);
                        cleanScanImage = (ImageView) doneLayout.findViewById(AppResources.ViewIds.clean_scan_image);
                        progressBar = (ProgressBar) doneLayout.findViewById(AppResources.ViewIds.progress_bar);
                        progressDescriptionText = (TextView) doneLayout.findViewById(AppResources.ViewIds.progress_description_text);
                        doneLayout.setVisibility(View.VISIBLE);
                        cleanLayout.setVisibility(View.VISIBLE);
                        appIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        // Icons use a dimension-resource width and the full height of appsLayout;
                        // the right margin separates them.
                        appIconParams.width = (int) getResources().getDimension(AppResources.DimenRes.charging_improver_app_icon_size);
                        appIconParams.rightMargin = (int) getResources().getDimension(AppResources.DimenRes.charging_improver_app_icon_margin_right_size);

                        lastIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        lastIconParams.width = (int) getResources().getDimension(AppResources.DimenRes.charging_improver_app_icon_size);

                        // The cleaner receives the same pendingApps list that the animation later
                        // drains, and only onScanFinished does anything. It marks a real clean in
                        // the current session if one has started, otherwise it records the session
                        // end time. The animation does not wait for any cleaner callback.
                        MemoryCleaner.InstanceHolder.getInstance().clean(pendingApps, new MemoryCleaner.CleanCallback() {
                            @Override
                            public void onScanFinished(List<HSAppMemory> runningApps, long cleanSize) {
                                if (FrameworkSessionHelper.isSessionStart()) {
                                    BatterySaverContentProvider.setRealCleanInCurrentSession(true);
                                    BatterySaverContentProvider.setCleanValidInCurrentSession(true);
                                    BatterySaverContentProvider.setRealCleanTime(System.currentTimeMillis());
                                } else {
                                    BatterySaverContentProvider.setRealCleanSessionEndTime(System.currentTimeMillis());
                                }
                            }

                            @Override
                            public void onCleanProgress(int cleanedCount, int allCount, HSAppMemory appMemory) {

                            }

                            @Override
                            public void onError(int errCode, String errStr) {
                            }

                            @Override
                            public void onCleanFinished() {
                            }
                        });

                        // Each icon row fades in while sliding from half an icon above its place
                        // down to 0; with a 48px icon, translationY goes from -24 to 0 over 320
                        // ms.
                        final ValueAnimator iconInAnimator = ValueAnimator.ofFloat(0, 1);
                        iconInAnimator.setDuration(320);
                        iconInAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f));
                        iconInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float progress = (float) animation.getAnimatedValue();
                                appsLayout.setAlpha(progress);
                                appsLayout.setTranslationY((progress - 1F) * getResources().getDimension(AppResources.DimenRes.charging_improver_app_icon_size) / 2F);
                            }
                        });
                        // The mirror of iconInAnimator: alpha goes 1→0 while translationY goes 0
                        // to +half an icon, so with a 48px icon the row drops 24px as it fades.
                        final ValueAnimator iconOutAnimator = ValueAnimator.ofFloat(0, 1);
                        iconOutAnimator.setDuration(320);
                        iconOutAnimator.setInterpolator(PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f));
                        iconOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float progress = (float) animation.getAnimatedValue();
                                appsLayout.setAlpha((1 - progress));
                                appsLayout.setTranslationY(progress * getResources().getDimension(AppResources.DimenRes.charging_improver_app_icon_size) / 2F);
                            }
                        });
                        // The travel distance is the layout width minus twice the start inset,
                        // plus half an icon. For example, width 600, start 40 and icon 48 give 600
                        // - 80 + 24 = 544px.
                        final float start = getResources().getDimension(AppResources.DimenRes.charging_improver_clean_line_start);
                        float end = cleanLayout.getWidth() - start * 2F + appIconParams.width / 2F;
                        Logger.log("moveLength", "start:" + start + " moveLength:" + end + " cleanGroup:" + cleanLayout.getWidth());
                        //clean line anim
                        ValueAnimator scanLineAnim = ValueAnimator.ofFloat(0, 1);
                        scanLineAnim.setDuration(860);
                        scanLineAnim.setRepeatMode(ValueAnimator.RESTART);
                        scanLineAnim.setRepeatCount(1);
                        scanLineAnim.setInterpolator(PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f));
                        scanLineAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float process = (float) animation.getAnimatedValue();
                                if (process < 0.25f) {
                                    cleanScanImage.setAlpha(process * 4);
                                } else if (process > 0.75f) {
                                    cleanScanImage.setAlpha((1 - process) * 4);
                                }
                                cleanScanImage.setTranslationX(start - cleanScanImage.getWidth() + process * end);
                            }
                        });
                        // onAnimationStart fires once per start of the animator, not per repeat;
                        // the cleanStarted guard limits the visibility change to the first batch.
                        scanLineAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                if (!cleanStarted) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    progressDescriptionText.setVisibility(View.VISIBLE);
                                    cleanStarted = true;
                                }
                            }
                        });

                        // Fades doneLayout from 0 to 1 in 100 ms. Its end starts the first batch
                        // and stops the arc, and cleanAnimatorSet is assigned before
                        // doneAnimIn.start, so the field is set by then.
                        final ValueAnimator doneAnimIn = ValueAnimator.ofFloat(0, 1);
                        doneAnimIn.setDuration(100);
                        doneAnimIn.setInterpolator(PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f));
                        doneAnimIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float progress = (float) animation.getAnimatedValue();
                                doneLayout.setAlpha(progress);
                            }
                        });
                        doneAnimIn.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                cleanAnimatorSet.start();
                                if (scanAnimator != null) {
                                    scanAnimator.removeAllListeners();
                                    scanAnimator.cancel();
                                }
                            }
                        });

                        // After the last batch it fades cleanLayout out, then calls
                        // showDoneView(true). doneLayout is already opaque at that point, so only
                        // the inner done group needs fading.
                        final ValueAnimator finalDoneAnim = ValueAnimator.ofFloat(0, 1);
                        finalDoneAnim.setDuration(100);
                        finalDoneAnim.setInterpolator(PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f));
                        finalDoneAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float progress = (float) animation.getAnimatedValue();
                                cleanLayout.setAlpha(1 - progress);
                            }
                        });

                        finalDoneAnim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                showDoneView(true);
                            }
                        });

                        // Each run plays icon-in, two scan sweeps and icon-out in sequence, about
                        // 320 + 1720 + 320 = 2360 ms. The start listener consumes one batch and
                        // the end listener restarts the set until pendingApps is empty.
                        cleanAnimatorSet = new AnimatorSet();
                        cleanAnimatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Runs at the start of every set run; the queue is non-empty on
                                // the first run and on each restart, because the end listener
                                // restarts only then.
                                if (!pendingApps.isEmpty()) {
                                    Logger.log("ChargingImproverRadicalActivityLog", "updateAppsLayout(" + pendingApps.size() + ") process:" + progressValue + " lastadd:" + lastStep);
                                    appsLayout.removeAllViews();

                                    if (appsAnimator != null) {
                                        appsAnimator.removeAllListeners();
                                        appsAnimator.cancel();
                                    }

                                    // Adds the previous batch's share; lastStep is still 0 on the
                                    // first run, so progress starts at 0.
                                    progressValue += lastStep;

                                    // The share is the batch size over the total: a batch removes
                                    // at most six apps, so a remainder of six or fewer gives
                                    // size*100/total, otherwise 600/total. With 8 apps the first
                                    // batch gives 75 and the second 2*100/8 = 25, ending at 100.
                                    if (pendingApps.size() <= 6) {
                                        lastStep = (float) (pendingApps.size() * 100) / totalCleanCount;
                                    } else {
                                        lastStep = 600F / totalCleanCount;
                                    }

                                    // Over 1500 ms it interpolates from progressValue to
                                    // progressValue + lastStep, rounding to whole percent for the
                                    // text and the bar; with 8 apps the second batch counts from
                                    // 75 to 100.
                                    appsAnimator = ValueAnimator.ofFloat(0, 1);
                                    appsAnimator.setDuration(1500);
                                    appsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public void onAnimationUpdate(ValueAnimator animation) {
                                            float progress = (float) animation.getAnimatedValue();
                                            final float process = progressValue + progress * lastStep;
                                            int progressInt = Math.round(process);
                                            progressDescriptionText.setText(progressInt + "%");
                                            progressBar.setProgress(progressInt);
                                        }
                                    });
                                    appsAnimator.start();

                                    // Takes up to five icons from the front but stops while one
                                    // app remains, which keeps at least one for the last icon
                                    // below. With 8 apps the first batch removes 5 + 1, leaving 2,
                                    // and the second removes 1 + 1.
                                    for (int j = 0; j < 5; j++) {
                                        if (pendingApps.size() <= 1) {
                                            break;
                                        }
                                        HSAppMemory pendingApp = pendingApps.get(0);
                                        final ImageView appIcon = new ImageView(ChargingImproverRadicalActivity.this);
                                        appIcon.setBackgroundDrawable(AppIcons.getAppIcon(pendingApp.getPackageName()));
                                        appsLayout.addView(appIcon, appIconParams);
                                        pendingApps.remove(pendingApp);
                                    }
                                    // The loop leaves at least one element, so get(0) has an
                                    // entry; this icon uses lastIconParams, which has no right
                                    // margin.
                                    final HSAppMemory lastApp = pendingApps.get(0);
                                    final ImageView lastAppIcon = new ImageView(ChargingImproverRadicalActivity.this);
                                    lastAppIcon.setBackgroundDrawable(AppIcons.getAppIcon(lastApp.getPackageName()));
                                    appsLayout.addView(lastAppIcon, lastIconParams);
                                    pendingApps.remove(lastApp);

                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // More apps left means another batch; otherwise the clean view
                                // fades out and the progress bar and text are hidden.
                                if (!pendingApps.isEmpty()) {
                                    cleanAnimatorSet.start();
                                } else {
                                    finalDoneAnim.start();
                                    cleanLayout.setVisibility(View.INVISIBLE);
                                    progressBar.setVisibility(View.INVISIBLE);
                                    progressDescriptionText.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        cleanAnimatorSet.playSequentially(iconInAnimator, scanLineAnim, iconOutAnimator);

                        doneAnimIn.start();
                    }
                });
                // Enforces the five-second minimum. If results arrive after 1.2 s, the dismissal
                // is posted with a 5000 - 1200 = 3800 ms delay.
                if (System.currentTimeMillis() - startTime > 5000L) {
                    scanDismissAnimator.start();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanDismissAnimator.start();
                        }
                    }, 5000L - (System.currentTimeMillis() - startTime));
                }
            }

            @Override
            public void onScanError(int errCode, String errMsg) {
                Logger.log("ChargingImproverRadicalActivityLog", "onFailed i" + errCode + " s" + errMsg);
                if (System.currentTimeMillis() - startTime > 5000L) {
                    scanGroup.animate().alpha(0F).setDuration(100).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            scanGroup.setVisibility(View.INVISIBLE);
                            showDoneView(false);
                        }
                    }).start();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanGroup.animate().alpha(0F).setDuration(100).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    scanGroup.setVisibility(View.INVISIBLE);
                                    showDoneView(false);
                                }
                            }).start();
                        }
                    }, 5000L - (System.currentTimeMillis() - startTime));
                }
            }
        });
    }

    /**
     * groupOnly is true only after cleaning, when doneLayout is already opaque, so just the inner
     * done group fades in. The empty and error paths pass false so that the transparent doneLayout
     * itself fades in. Every path logs the Optimized event.
     */
    private void showDoneView(final boolean groupOnly) {
        Logger.log("ChargingImproverRadicalActivityLog", "showDoneView(" + groupOnly + ")");
        EventLogger.logEvent("ChargingImprover_Optimized");
        doneLayout.setVisibility(View.VISIBLE);
        final ViewGroup doneGroup = (ViewGroup) doneLayout.findViewById(AppResources.ViewIds.done_layout);
        doneGroup.setVisibility(View.VISIBLE);

        // The done button's only action is to log the click and finish the activity.
        final Button doneButton = (Button) doneLayout.findViewById(AppResources.ViewIds.done_button);
        doneButton.setVisibility(View.VISIBLE);
        //done button OnClick
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("ChargingImprover_Done_Click");
                finish();
            }
        });

        // done layout in
        final ValueAnimator doneAnim = ValueAnimator.ofFloat(0, 1);
        // A 100 ms fade-in whose target depends on groupOnly.
        doneAnim.setDuration(100);
        doneAnim.setInterpolator(PathInterpolatorCompat.create(0.33f, 0f, 0.67f, 1f));
        doneAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                if (groupOnly) {
                    doneGroup.setAlpha(progress);
                } else {
                    doneLayout.setAlpha(progress);
                }
            }
        });
        doneAnim.start();
    }
}
