/*
 * Shows an after-charging summary screen built from a serialized ChargeStats passed in the
 * launching Intent. onCreate rates the session as overcharged, slow or good against configurable
 * thresholds and fills in the time range, overcharge time and percentage gained. It then waits for
 * the first layout pass before running the entrance animation. If isRecommendShown() is true, the
 * card fades in and a promotion panel is shown. Otherwise the card slides up from the bottom edge
 * and an express ad may be requested. The close, ad-close and settings icons get their listeners
 * only when the entrance animation ends. A home-key receiver and onDestroy tear the screen down
 * together.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * All setup happens in onCreate; the rest of the class handles teardown, key handling, the theme,
 * the promotion click and the disable dialog.
 */
public class ChargingReportActivity extends ThemedActivity {
    private static final int ICON_SIZE_LARGE_PX = DisplayUtils.dpToPx(64);
    private static final int ICON_SIZE_MEDIUM_PX = DisplayUtils.dpToPx(42);
    private static final int ICON_SIZE_SMALL_PX = DisplayUtils.dpToPx(24);
    private final boolean enabled = false;
    /**
     * Created lazily by showCloseChargingDialog and reused on later clicks. It is set back to null
     * whenever a dialog button or onDestroy dismisses it, so the next open rebuilds it.
     */
    Dialog settingDialog;
    private View rootView;
    private View animationLayout;
    private View mainLayout;
    private AppCompatImageView titleIcon;
    AppCompatImageView configIcon;
    AppCompatImageView closeIcon;
    AppCompatImageView adCloseIcon;
    private AppCompatImageView statusIcon;
    private AppCompatTextView statusText;
    private AppCompatTextView chargingTimeText;
    private AppCompatTextView overchargeTimeText;
    private AppCompatTextView batteryChargedText;
    FrameLayout adContainer;
    private AppCompatTextView powerText;
    private BroadcastReceiver homeKeyReceiver;
    private AnimatorSet animatorSet;
    private List<NativeAdBase2> adItems = new ArrayList<>();
    private ExpressAdView2 expressAd;
    /**
     * Everything posted to this handler is removed in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Read once in onCreate from ChargingModuleHelper.isManualMode(). When it is true,
     * isRecommendShown() is true, so the fade-in path with a promotion panel runs and the ad path
     * never runs.
     */
    private boolean isChargeImproverEnabled;
    /**
     * "AppLock" and "NotificationOrganizer" each select their own ViewStub panel. Any other value
     * falls back to the charge-improver panel, but only when isChargeImproverEnabled makes the
     * recommend path run.
     */
    String reportSource;
    private ContentMarker placeholderAdListener = new ContentMarker() {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both transition resources are R.anim.none, so the custom entrance animation below is the
        // only visible entry effect.
        overridePendingTransition(R.anim.none, R.anim.none);
        StatusBarHelper.applyStatusBar(this, 0, 0);
        setContentView(R.layout.activity_charging_report);

        ChargeStats chargingReportInfo = (ChargeStats)getIntent().getSerializableExtra("EXTRA_KEY_CHARGING_REPORT");
        // Finishing here happens before the home-key receiver is registered, so homeKeyReceiver
        // stays null and onDestroy skips the unregister call.
        if (chargingReportInfo == null) {
            finish();
            return;
        }
        isChargeImproverEnabled = ChargingModuleHelper.isManualMode();

        rootView = findViewById(R.id.charging_report_root_view);
        animationLayout = findViewById(R.id.charging_report_animation_layout);
        // Kept invisible so the card is not seen at its resting place before the entrance
        // animation reveals it.
        animationLayout.setVisibility(View.INVISIBLE);
        mainLayout = findViewById(R.id.charging_report_main_layout);
        titleIcon = (AppCompatImageView)findViewById(R.id.charging_report_title_icon);
        titleIcon.setVisibility(View.VISIBLE);

        configIcon = (AppCompatImageView)findViewById(R.id.charging_report_config_icon);
        closeIcon = (AppCompatImageView)findViewById(R.id.charging_report_close_icon);
        adCloseIcon = (AppCompatImageView)findViewById(R.id.charging_report_ad_close_icon);
        statusIcon = (AppCompatImageView)findViewById(R.id.charging_report_status_icon);
        statusText = (AppCompatTextView)findViewById(R.id.charging_report_status_text);
        chargingTimeText = (AppCompatTextView)findViewById(R.id.charging_report_charging_time_content);
        overchargeTimeText = (AppCompatTextView)findViewById(R.id.charging_report_time_overcharged_content);
        batteryChargedText = (AppCompatTextView)findViewById(R.id.charging_report_battery_charged_content);
        adContainer = (FrameLayout)findViewById(R.id.charging_report_ad_container);
        powerText = (AppCompatTextView)findViewById(R.id.charging_report_power_text);
        powerText.setVisibility(View.GONE);
        reportSource = ContentRecommendManager.getRecommendContent("Charge");

        // The " :" suffix is added to the charging-status label only on the recommend layout path.
        if (isRecommendShown()) {
            AppCompatTextView tvChargingStatus = (AppCompatTextView) findViewById(R.id.charging_report_charging_status);
            tvChargingStatus.setText(getResources().getString(R.string.charging_report_charging_status) + " :");
        }

        // Both config values are seconds and are scaled to milliseconds. The defaults are 900 s
        // (15 minutes) of overcharge and 180 s per percent. The 1000L factor makes the
        // multiplication use long arithmetic.
        long overChargeThreshold = ConfigManager.getInt(900, "Application", "Modules", "BatteryMonitor", "Report", "StatusOverChargeThresholdSecond") * 1000L;
        long slowChargeThresholdPerPercent = ConfigManager.getInt(180, "Application", "Modules", "BatteryMonitor", "Report", "StatusSlowThresholdSecondPerPercent") * 1000L;
        // 1 = overcharged, 0 = charged slowly, -1 = good
        int status;
        // Overcharge is checked first, so a session that passed the threshold reports overcharged
        // even if it reached 100%. Reaching 100% without overcharge counts as good, however slow
        // the charge was.
        if (chargingReportInfo.getOverChargingDuration() > overChargeThreshold) {
            status = 1;
        }
        else if (chargingReportInfo.endPercentage == 100) {
            status = -1;
        }
        else {
            long chargingDuration;
            // When fullChargeTime is 0, the whole charging duration is measured. Otherwise the
            // duration runs from startTime to fullChargeTime.
            if (chargingReportInfo.fullChargeTime == 0) {
                chargingDuration = chargingReportInfo.getChargingDuration();
            }
            else {
                chargingDuration = chargingReportInfo.fullChargeTime - chargingReportInfo.startTime;
            }
            // The allowance is the per-percent threshold times the percent gained. With the
            // default 180000 ms and 20% gained, the allowance is 3,600,000 ms (60 min): 70 minutes
            // rates slow and 50 minutes rates good. With 0% gained, the allowance is 0, so any
            // positive duration rates slow.
            if (chargingDuration > slowChargeThresholdPerPercent * chargingReportInfo.getChargingPercentage()) {
                status = 0;
            }
            else {
                status = -1;
            }
        }
        switch (status) {
            case -1: {
                statusIcon.setImageResource(R.drawable.ic_charging_report_status_good);
                statusText.setText(R.string.charging_report_status_good);
                statusText.setTextColor(getResources().getColor(R.color.charging_report_status_good));
                break;
            }
            case 0: {
                statusIcon.setImageResource(R.drawable.ic_charging_report_status_bad);
                statusText.setText(R.string.charging_report_status_slow);
                statusText.setTextColor(getResources().getColor(R.color.charging_report_status_bad));
                break;
            }
            // The default branch handles status 1, which means overcharged.
            default: {
                statusIcon.setImageResource(R.drawable.ic_charging_report_status_bad);
                statusText.setText(R.string.charging_report_status_overcharge);
                statusText.setTextColor(getResources().getColor(R.color.charging_report_status_bad));
                break;
            }
        }
        final long startTime = chargingReportInfo.startTime;
        final long endTime = chargingReportInfo.endTime;
        final String start = TimeFormat.formatClock(startTime);
        final String end = TimeFormat.formatClock(endTime);
        // A clock string of 5 characters, such as "10:30", keeps the range on one line as "10:30 -
        // 11:45". If either string is longer, the end time moves to a second line after the dash.
        final String clock = (start.length() > 5 || end.length() > 5) ? (start + " -\n" + end): (start + " - " + end);
        chargingTimeText.setText(clock);
        overchargeTimeText.setText(TimeFormat.formatElapsed(chargingReportInfo.getOverChargingDuration()));
        batteryChargedText.setText(chargingReportInfo.getChargingPercentage() + "%");

        // Waiting for the first global layout makes animationLayout.getY() a laid-out value. The
        // listener removes itself first so the setup runs only once. Before Jelly Bean, the
        // removal method has the older name.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                else {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // The display height in pixels, used below to compute how far below its resting
                // place the card starts sliding.
                final int deviceHeight = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

                // This 333 ms animator has an empty update listener, so its only effect is a delay
                // before the card animation that starts in onAnimationEnd.
                final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(333);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isRecommendShown()) {
                            animationLayout.setVisibility(View.VISIBLE);
                            // On the recommend path, animationLayout is made visible and
                            // mainLayout's alpha goes from 0 to 1 over 240 ms.
                            ObjectAnimator cardAnimator = ObjectAnimator.ofFloat(mainLayout, "alpha", 0f, 1f);
                            cardAnimator.setDuration(240);
                            cardAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // If the activity is already finishing when the fade ends, no
                                    // listeners are wired and no panel is inflated.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    // The icons do nothing during the entrance animation because
                                    // their click listeners are attached only here.
                                    closeIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                            overridePendingTransition(0, 0);
                                            EventLogger.logEvent("charging_report_closed");
                                        }
                                    });
                                    // This hides only the ad area and its close icon; the report
                                    // screen stays open.
                                    adCloseIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            adCloseIcon.setVisibility(View.INVISIBLE);
                                            adContainer.setVisibility(View.GONE);
                                            overridePendingTransition(0, 0);
                                            EventLogger.logEvent("charging_report_ad_closed");
                                        }

                                    });
                                    configIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showCloseChargingDialog();
                                            EventLogger.logEvent("charging_report_setting");
                                        }
                                    });

                                    final View partnerContainer;
                                    final TextView tvActive;
                                    // Each branch picks a panel and its action button, sets their
                                    // texts, and logs that the panel was viewed. ViewStub.inflate
                                    // replaces the stub with its layout, which then becomes
                                    // partnerContainer.
                                    if ("AppLock".equals(reportSource)) {
                                        partnerContainer = ((ViewStub)findViewById(R.id.charging_report_applock_layout)).inflate();
                                        final String recommendAppTitle = getString(R.string.recommend_applock_title);
                                        TextView tvPromoteTitle = (TextView) partnerContainer.findViewById(R.id.iv_title);
                                        tvActive = (TextView) partnerContainer.findViewById(R.id.iv_active);
                                        // The title and button text come from RemoteConfig, with
                                        // the local string resources as fallbacks.
                                        tvPromoteTitle.setText(RemoteConfig.getString("RecommendAppLocker", "title_text",
                                                recommendAppTitle));
                                        tvActive.setText(RemoteConfig.getString("RecommendAppLocker", "button_text", getString(R.string.active)));
                                        RemoteConfig.reportValue("RecommendAppLocker", "alert_showed");
                                        EventTracker.logEvent("applock_chargeReport_view");
                                    }
                                    else if ("NotificationOrganizer".equals(reportSource)) {
                                        partnerContainer = ((ViewStub)findViewById(R.id.charging_report_notification_layout)).inflate();
                                        final String promoteProductTitle2 = getString(R.string.recommend_organizer_title);
                                        TextView tvPromoteTitle2 = (TextView) partnerContainer.findViewById(R.id.iv_title);
                                        tvActive = (TextView) partnerContainer.findViewById(R.id.iv_active);
                                        tvPromoteTitle2.setText(RemoteConfig.getString("RecommendOrganizer", "title_text", promoteProductTitle2));
                                        tvActive.setText(RemoteConfig.getString("RecommendOrganizer", "button_text", getString(R.string.active)));
                                        RemoteConfig.reportValue("RecommendOrganizer", "alert_showed");
                                        EventTracker.logEvent("noti_chargeReport_view");
                                    }
                                    else {
                                        // The fallback panel already exists in the layout and
                                        // keeps its own texts; only the view event is logged.
                                        partnerContainer = findViewById(R.id.ll_charge_improver);
                                        tvActive = (TextView) partnerContainer.findViewById(R.id.iv_active);
                                        EventTracker.logEvent("BatteryBoost_ChargeReportChance_alert_showed");
                                    }
                                    partnerContainer.setVisibility(View.VISIBLE);
                                    findViewById(R.id.iv_left_hook).setVisibility(View.VISIBLE);
                                    findViewById(R.id.iv_right_hook).setVisibility(View.VISIBLE);
                                    // All three panels share a green action button, and
                                    // handleRecommendClick chooses the destination from
                                    // reportSource.
                                    tvActive.setBackground(DrawableUtils.createColorResDrawable(R.color.charging_green));
                                    tvActive.setOnClickListener(v -> handleRecommendClick(reportSource, v));
                                    // The shown content is reported back to
                                    // ContentRecommendManager under the "Charge" key.
                                    ContentRecommendManager.markContentRecommended("Charge", reportSource);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            });
                            cardAnimator.start();
                        }
                        else {
                            // The translation starts at deviceHeight minus the card's laid-out y,
                            // which puts the card's top at the display's bottom edge. For example,
                            // with deviceHeight 1920 and getY 600, the card starts at 1320 px and
                            // decelerates to 0 over 667 ms.
                            ValueAnimator cardAnimator = ValueAnimator.ofFloat(deviceHeight - animationLayout.getY(), 0f);
                            cardAnimator.setInterpolator(new DecelerateInterpolator());
                            cardAnimator.setDuration(667);
                            cardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    final float y = (Float)animation.getAnimatedValue();
                                    animationLayout.setTranslationY(y);
                                }
                            });
                            cardAnimator.addListener(new AnimatorListenerAdapter(){
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    // The card becomes visible only once the slide starts.
                                    animationLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // As on the fade path, a finishing activity gets no icon
                                    // listeners.
                                    if (isFinishing()) {
                                        return;
                                    }
                                    closeIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                            overridePendingTransition(0, 0);
                                            EventLogger.logEvent("charging_report_closed");
                                        }
                                    });
                                    adCloseIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            adCloseIcon.setVisibility(View.INVISIBLE);
                                            adContainer.setVisibility(View.GONE);
                                            overridePendingTransition(0, 0);
                                            EventLogger.logEvent("charging_report_ad_closed");
                                        }

                                    });
                                    configIcon.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EventLogger.logEvent("charging_report_setting");
                                            showCloseChargingDialog();
                                        }
                                    });
                                }

                            });
                            cardAnimator.start();

                            // The ad request starts right after the slide begins and runs
                            // alongside it. It needs three conditions: the user is not ad-free,
                            // the improver is off, and the config's ShowAd flag is set (default
                            // true).
                            if (!AdManager.getInstance().isAdFree() && !isChargeImproverEnabled
                                    && ConfigManager.getBoolean(true, "Application", "Modules", "Charge", "ChargeStatusReport", "ShowAd")) {
                                Logger.debug("ChargingImproverRadicalActivityLog", "updateExpressAd()");
                                AdEventLogger.logChance("Charging_Report");
                                expressAd = new ExpressAdView(ChargingReportActivity.this, "Charging_Report");
                                expressAd.setAutoSwitchAd(0);

                                final int layoutResId = R.layout.charging_express_ad;
                                final AdStatistics adLayout = new AdStatistics(layoutResId);
                                adLayout.loads = R.id.action;
                                adLayout.shows = R.id.choice;
                                adLayout.failures = R.id.subtitle;
                                adLayout.closes = R.id.icon;
                                adLayout.errors = R.id.primary;
                                adLayout.clicks = R.id.title;
                                expressAd.setCustomLayout(adLayout);

                                // The container is emptied before any ad arrives, so onAdReady
                                // adds the only child.
                                adContainer.removeAllViews();

                                expressAd.setExpressAdViewListener(new ExpressAdView2.ExpressAdViewListener() {
                                    @Override
                                    public void onAdDisplayed(ExpressAdView2 expressAdView) {
                                        EventTracker.logEvent("charging_report_ads_viewed");
                                    }
                                    @Override
                                    public void onAdShown2(ExpressAdView2 expressAdView) {
                                    }
                                });
                                expressAd.setSwitchListener(new ExpressAdView2.SwitchListener() {
                                    @Override
                                    public void onAdReady(ExpressAdView2 expressAdView) {
                                        // When an ad is ready, the container is shown and the ad
                                        // view is added at wrap-content size with 10 dp margins on
                                        // every side, then switchAdInitiative is called on it.
                                        adContainer.setVisibility(View.VISIBLE);
                                        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                        int dp10 = DensityUtil.dpToPx(10);
                                        fl.setMargins(dp10, dp10, dp10, dp10);
                                        adContainer.addView(expressAdView, fl);
                                        expressAdView.switchAdInitiative();
                                    }

                                    @Override
                                    public void onAdLoaded(ExpressAdView2 expressAdView, AdError2 error) {

                                    }

                                });

                            }

                        }
                    }
                });
                animationLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            animationLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        else {
                            animationLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        animator.start();

                    }
                });
            }
        });

        // Only CLOSE_SYSTEM_DIALOGS broadcasts whose "reason" extra equals "homekey" close the
        // screen; other reasons are ignored.
        homeKeyReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                    String reason = intent.getStringExtra("reason");
                    if (TextUtils.equals("homekey", reason)) {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // Registered only after a valid report was read; onDestroy unregisters it.
        registerReceiver(homeKeyReceiver, filter);

        EventLogger.logEvent("charging_report_viewed");

    }

    /**
     * Teardown undoes what onCreate set up. It also sets the report manager's reportLaunched flag
     * to false, which happens even when onCreate finished early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (settingDialog != null) {
            // The dialog is dismissed and the field cleared so no dialog outlives the activity.
            DialogUtils.dismiss(settingDialog);
            settingDialog = null;
        }
        if (expressAd != null) {
            expressAd.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        ChargingReportManager.SingletonHolder.getInstance().reportLaunched = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed. The screen is left through the close icon, the home key, a
            // promotion button or the disable dialog.
            case KeyEvent.KEYCODE_BACK: {
                return true;
            }
            default: {
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final int getThemeResId() {
        return R.style.ChargingReportStyle;
    }

    /**
     * This choice decides three things: the label suffix, fade versus slide entrance, and
     * promotion panel versus ad. It is true in improver manual mode or when reportSource is one of
     * the two named promotions.
     */
    private boolean isRecommendShown() {
        return isChargeImproverEnabled || "AppLock".equals(reportSource) || "NotificationOrganizer".equals(reportSource);
    }


    /**
     * Each branch logs the click, with the two promotions also reporting to RemoteConfig, and
     * launches its own destination. The activity finishes in every case.
     */
    private void handleRecommendClick(String reportSource, View view) {
        if ("AppLock".equals(reportSource)) {
            EventTracker.logEvent("applock_chargeReport_click");
            RemoteConfig.reportValue("RecommendAppLocker", "button_clicked");
            BoostLauncher.launchEntrance(this, "EXTRA_VALUE_CHARGING_REPORT");
        }
        else if ("NotificationOrganizer".equals(reportSource)) {
            EventTracker.logEvent("noti_chargeReport_click");
            RemoteConfig.reportValue("RecommendOrganizer", "button_clicked");
            BoostLauncher.launchSecondaryScan(this, "EXTRA_VALUE_CHARGING_REPORT");
        }
        else {
            EventTracker.logEvent("BatteryBoost_ChargeReportChance_alert_button_clicked");
            BoostLauncher.launchBatterySaver(this, "EXTRA_VALUE_CHARGING_REPORT");
        }
        finish();
    }

    // Asks the user whether to turn off the charging report feature
    private void showCloseChargingDialog() {
        // Built once and then reused until a button or onDestroy clears the field.
        if (settingDialog == null) {
            settingDialog = new Dialog(this, R.style.dialog);
            settingDialog.setContentView(R.layout.charging_module_alert_close_charge_screen);
            TextView titleView = (TextView) settingDialog.findViewById(R.id.close_alert_title);
            TextView messageView = (TextView) settingDialog.findViewById(R.id.close_alert_msg);
            titleView.setText(R.string.disable_charging_protector_title);
            messageView.setText(R.string.disable_charging_protector_msg);
            View cancelButton = settingDialog.findViewById(R.id.alert_cancel);
            View closeButton = settingDialog.findViewById(R.id.alert_close);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once a dismissal has cleared the field, a later tap returns at this check.
                    if (settingDialog == null) {
                        return;
                    }
                    DialogUtils.dismiss(settingDialog);
                    settingDialog = null;
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (settingDialog == null) {
                        return;
                    }
                    // The dialog is dismissed before the feature switches are turned off. Then the
                    // protector and improver are disabled, the battery monitor is stopped, and the
                    // charging screen is disabled, all with source "Alert", before the report
                    // closes.
                    DialogUtils.dismiss(settingDialog);
                    settingDialog = null;
                    ChargingScreenHelper.setChargingProtectorEnabled(false, "Alert");
                    ChargingScreenHelper.setChargingImproverEnabled(false, "Alert");
                    BatteryMonitor.getInstance().stop();
                    ChargingScreenHelper.setEnabled(false, "Alert");
                    finish();
                }
            });
            // The two buttons get selector backgrounds built with the 8 dp and 0 arguments in
            // opposite order.
            cancelButton.setBackgroundDrawable(DrawableUtils.createSelectorDrawable(0f, DisplayUtils.dpToPx(8)));
            closeButton.setBackgroundDrawable(DrawableUtils.createSelectorDrawable((float) DisplayUtils.dpToPx(8), 0f));
        }
        // Shows the cached dialog, or the one just built.
        DialogUtils.show(settingDialog);
    }
}
